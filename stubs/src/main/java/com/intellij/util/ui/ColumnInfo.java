// Stand-in for the host IDE's ColumnInfo: how one table column shows, edits and sorts its items.
package com.intellij.util.ui;

import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public abstract class ColumnInfo<Item, Aspect> {
  private final String myName;

  public ColumnInfo(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public abstract Aspect valueOf(Item item);

  public boolean isCellEditable(Item item) {
    return false;
  }

  public void setValue(Item item, Aspect value) {
  }

  public TableCellEditor getEditor(Item item) {
    return null;
  }

  public TableCellRenderer getRenderer(Item item) {
    return null;
  }

  public Comparator<Item> getComparator() {
    return null;
  }

  /** A fixed width in pixels, or -1 to let the table size the column. */
  public int getWidth(JTable table) {
    return -1;
  }
}
