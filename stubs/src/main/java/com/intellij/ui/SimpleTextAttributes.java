// Stand-in for the host IDE's SimpleTextAttributes: the font style and colour of a text fragment.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Font;

public class SimpleTextAttributes {
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN, null);
  public static final SimpleTextAttributes REGULAR_BOLD_ATTRIBUTES = new SimpleTextAttributes(Font.BOLD, null);
  /**
   * This stub uses a fixed Color.GRAY, while the host's GRAY_ATTRIBUTES takes the theme's
   * inactive-text colour.
   */
  public static final SimpleTextAttributes GRAY_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN, Color.GRAY);
  private final int myFontStyle;
  private final Color myFgColor;

  public SimpleTextAttributes(int fontStyle, Color fgColor) {
    myFontStyle = fontStyle;
    myFgColor = fgColor;
  }

  public int getFontStyle() {
    return myFontStyle;
  }

  public Color getFgColor() {
    return myFgColor;
  }
}
