// Stand-in for the host IDE's UI helpers.
package com.intellij.util.ui;

import java.awt.Color;

public class UIUtil {
  public static Color getInactiveTextColor() {
    return Color.GRAY;
  }
}
