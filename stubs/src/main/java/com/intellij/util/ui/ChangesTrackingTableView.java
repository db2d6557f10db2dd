// Stand-in for the host IDE's ChangesTrackingTableView: a TableView that reports cell edits and stopped editing.
package com.intellij.util.ui;

import javax.swing.event.ChangeEvent;

public abstract class ChangesTrackingTableView<T> extends TableView<T> {
  protected abstract void onCellValueChanged(int row, int column, Object value);

  protected abstract void onEditingStopped();

  @Override
  public void setValueAt(Object value, int row, int column) {
    super.setValueAt(value, row, column);
    onCellValueChanged(row, column, value);
  }

  @Override
  public void editingStopped(ChangeEvent e) {
    super.editingStopped(e);
    onEditingStopped();
  }
}
