// Stand-in for the host IDE's JBUI: sizes scaled for the screen (scale 1 here).
package com.intellij.util.ui;

import java.awt.Insets;

public class JBUI {
  public static int scale(int i) {
    return i;
  }

  public static Insets emptyInsets() {
    return new Insets(0, 0, 0, 0);
  }
}
