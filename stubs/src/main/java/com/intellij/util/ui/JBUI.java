// Stand-in for the host IDE's JBUI: sizes scaled for the screen (scale 1 here).
package com.intellij.util.ui;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class JBUI {
  public static int scale(int i) {
    return i;
  }

  public static Insets emptyInsets() {
    return new Insets(0, 0, 0, 0);
  }

  public static class Borders {
    public static Border empty(int top, int left, int bottom, int right) {
      // This border is not scaled, unlike the platform's JBUI.Borders.empty.
      return BorderFactory.createEmptyBorder(top, left, bottom, right);
    }
  }

  public static Dimension emptySize() {
    return new Dimension(0, 0);
  }
}
