// Stand-in for the host IDE's JBLabel: a label that can take its width from an anchor component.
package com.intellij.ui.components;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class JBLabel extends JLabel {
  private JComponent myAnchor;

  public JBLabel() {
  }

  public JBLabel(String text) {
    super(text);
  }

  public void setAnchor(JComponent anchor) {
    myAnchor = anchor;
    revalidate();
  }

  public JComponent getAnchor() {
    return myAnchor;
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    return myAnchor == null ? size : new Dimension(Math.max(size.width, myAnchor.getPreferredSize().width), size.height);
  }
}
