// Stand-in for the host IDE's form builder: rows of (label, component) or whole-width components.
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class FormBuilder {
  private final JPanel myPanel = new JPanel(new GridBagLayout());
  private int myRow;

  public FormBuilder addLabeledComponent(JComponent label, JComponent component) {
    myPanel.add(label, constraints(0, 1, 0));
    myPanel.add(component, constraints(1, 1, 1));
    myRow++;
    return this;
  }

  public FormBuilder addComponent(JComponent component) {
    myPanel.add(component, constraints(0, 2, 1));
    myRow++;
    return this;
  }

  private GridBagConstraints constraints(int x, int width, double weight) {
    return new GridBagConstraints(x, myRow, width, 1, weight, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                  new Insets(2, 2, 2, 2), 0, 0);
  }

  public JPanel getPanel() {
    return myPanel;
  }
}
