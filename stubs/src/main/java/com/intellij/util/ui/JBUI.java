// Stand-in for the host IDE's scaled sizes and borders (scale 1).
package com.intellij.util.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class JBUI {
  public static int scale(int size) {
    return size;
  }

  public static class Borders {
    public static Border empty(int top, int left, int bottom, int right) {
      return BorderFactory.createEmptyBorder(top, left, bottom, right);
    }
  }
}
