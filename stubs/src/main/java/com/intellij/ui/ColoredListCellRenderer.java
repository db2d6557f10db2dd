// Stand-in for the host IDE's ColoredListCellRenderer: a label of text fragments, each in its colour (alignment hints are not kept).
package com.intellij.ui;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;

public abstract class ColoredListCellRenderer<T> extends JLabel implements ListCellRenderer<T> {
  private final StringBuilder myFragments = new StringBuilder();

  protected abstract void customizeCellRenderer(JList list, T value, int index, boolean selected, boolean hasFocus);

  public void append(String fragment, SimpleTextAttributes attributes, int padding, int alignment) {
    String text = fragment.replace("&", "&amp;").replace("<", "&lt;");
    // The font style is dropped and coloured fragments get two leading spaces; the IDE keeps the
    // style and places each fragment by its padding.
    myFragments.append(attributes.getFgColor() == null ? text
                       : "<font color='#" + ColorUtil.toHex(attributes.getFgColor()) + "'>&nbsp;&nbsp;" + text + "</font>");
  }

  @Override
  public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean selected, boolean hasFocus) {
    myFragments.setLength(0);
    customizeCellRenderer(list, value, index, selected, hasFocus);
    setText("<html>" + myFragments + "</html>");
    setOpaque(true);
    setBackground(selected ? list.getSelectionBackground() : list.getBackground());
    return this;
  }
}
