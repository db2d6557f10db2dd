// Stand-in for the host IDE's SimpleColoredRenderer: a label whose text is built from appended fragments.
package com.intellij.ui;

import javax.swing.JLabel;

public class SimpleColoredRenderer extends JLabel {
  private boolean myPaintFocusBorder = true;

  public void append(String fragment, SimpleTextAttributes attributes) {
    setText(getText() + fragment);
    // The last fragment's style applies to the whole label and its colour is dropped; the IDE
    // styles each fragment on its own.
    setFont(getFont().deriveFont(attributes.getFontStyle()));
  }

  public void clear() {
    setText("");
    setIcon(null);
  }

  public void setPaintFocusBorder(boolean paintFocusBorder) {
    myPaintFocusBorder = paintFocusBorder;
  }

  public boolean isPaintFocusBorder() {
    return myPaintFocusBorder;
  }

  protected boolean shouldPaintBackground() {
    return true;
  }

  @Override
  public boolean isOpaque() {
    return shouldPaintBackground();
  }
}
