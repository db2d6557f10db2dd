// Stand-in for the host IDE's BooleanTableCellEditor: a check box editor.
package com.intellij.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

public class BooleanTableCellEditor extends DefaultCellEditor {
  /**
   * isRadio is ignored, whereas the IDE shows a radio button when it is true.
   */
  public BooleanTableCellEditor(boolean isRadio) {
    super(new JCheckBox());
    ((JCheckBox)getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
  }
}
