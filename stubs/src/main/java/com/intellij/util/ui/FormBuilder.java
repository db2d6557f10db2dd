// Stand-in for the host IDE's form builder: rows of (label, component) on a grid bag.
package com.intellij.util.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class FormBuilder {
  private final JPanel myPanel = new JPanel(new GridBagLayout());
  private int myRow;

  public static FormBuilder createFormBuilder() {
    return new FormBuilder();
  }

  public FormBuilder addLabeledComponent(JComponent label, JComponent component) {
    myPanel.add(label, constraints(0, 1, 0, 0));
    myPanel.add(component, constraints(1, 1, 1, 0));
    myRow++;
    return this;
  }

  /** A component under the previous row's component, with the given extra top gap. */
  public FormBuilder addComponentToRightColumn(JComponent component, int topInset) {
    myPanel.add(component, constraints(1, 1, 1, topInset));
    myRow++;
    return this;
  }

  private GridBagConstraints constraints(int x, int width, double weight, int topInset) {
    return new GridBagConstraints(x, myRow, width, 1, weight, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                  new Insets(2 + topInset, 2, 2, 2), 0, 0);
  }

  public JPanel getPanel() {
    return myPanel;
  }

  /** A component across both columns. */
  public FormBuilder addComponent(JComponent component) {
    myPanel.add(component, constraints(0, 2, 1, 0));
    myRow++;
    return this;
  }
}
