// Stand-in for the host IDE's ListTableModel: a table model over a list of items, one ColumnInfo per column.
package com.intellij.util.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ListTableModel<Item> extends AbstractTableModel {
  private final ColumnInfo[] myColumns;
  private final List<Item> myItems;
  private boolean mySortable = true;

  public ListTableModel(ColumnInfo[] columns, List<Item> items) {
    myColumns = columns;
    myItems = new ArrayList<>(items);
  }

  /**
   * Only stored here, so nothing in this stub sorts rows, unlike IntelliJ's ListTableModel, which
   * sorts by the columns' comparators.
   */
  public void setSortable(boolean sortable) {
    mySortable = sortable;
  }

  public boolean isSortable() {
    return mySortable;
  }

  public ColumnInfo[] getColumnInfos() {
    return myColumns;
  }

  public List<Item> getItems() {
    return new ArrayList<>(myItems);
  }

  public Item getRowValue(int row) {
    return myItems.get(row);
  }

  public void insertRow(int row, Item item) {
    myItems.add(row, item);
    fireTableRowsInserted(row, row);
  }

  public void removeRow(int row) {
    myItems.remove(row);
    fireTableRowsDeleted(row, row);
  }

  @Override
  public int getRowCount() {
    return myItems.size();
  }

  @Override
  public int getColumnCount() {
    return myColumns.length;
  }

  @Override
  public String getColumnName(int column) {
    return myColumns[column].getName();
  }

  @Override
  @SuppressWarnings("unchecked")
  public Object getValueAt(int row, int column) {
    return myColumns[column].valueOf(myItems.get(row));
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean isCellEditable(int row, int column) {
    return myColumns[column].isCellEditable(myItems.get(row));
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setValueAt(Object value, int row, int column) {
    myColumns[column].setValue(myItems.get(row), value);
    fireTableCellUpdated(row, column);
  }
}
