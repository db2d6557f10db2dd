// Stand-in for the host IDE's SimpleTextAttributes: the font style of a text fragment.
package com.intellij.ui;

import java.awt.Font;

public class SimpleTextAttributes {
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN);
  public static final SimpleTextAttributes REGULAR_BOLD_ATTRIBUTES = new SimpleTextAttributes(Font.BOLD);

  private final int myFontStyle;

  public SimpleTextAttributes(int fontStyle) {
    myFontStyle = fontStyle;
  }

  public int getFontStyle() {
    return myFontStyle;
  }
}
