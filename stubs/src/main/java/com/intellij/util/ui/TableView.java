// Stand-in for the host IDE's TableView: a JTable over a ListTableModel whose ColumnInfos give editors and renderers.
package com.intellij.util.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class TableView<Item> extends JTable {
  public void setModelAndUpdateColumns(ListTableModel<Item> model) {
    setModel(model);
    for (int i = 0; i < model.getColumnCount(); i++) {
      int width = model.getColumnInfos()[i].getWidth(this);
      if (width > 0) {
        getColumnModel().getColumn(i).setMinWidth(width);
        getColumnModel().getColumn(i).setMaxWidth(width);
      }
    }
  }

  @SuppressWarnings("unchecked")
  public ListTableModel<Item> getListTableModel() {
    return (ListTableModel<Item>)getModel();
  }

  public List<Item> getSelectedObjects() {
    List<Item> selected = new ArrayList<>();
    for (int row : getSelectedRows()) selected.add(getListTableModel().getRowValue(convertRowIndexToModel(row)));
    return selected;
  }

  @Override
  @SuppressWarnings("unchecked")
  public TableCellEditor getCellEditor(int row, int column) {
    // The view row is used as a model row without conversion, unlike IntelliJ's TableView, which
    // converts it before picking the item.
    TableCellEditor editor = getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)].getEditor(getListTableModel().getRowValue(row));
    return editor != null ? editor : super.getCellEditor(row, column);
  }

  @Override
  @SuppressWarnings("unchecked")
  public TableCellRenderer getCellRenderer(int row, int column) {
    TableCellRenderer renderer = getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)].getRenderer(getListTableModel().getRowValue(row));
    return renderer != null ? renderer : super.getCellRenderer(row, column);
  }
}
