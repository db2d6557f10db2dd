// Stand-in for the host IDE's ToolbarDecorator: a table in a scroll pane with Add/Remove buttons above it.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.util.ui.TableView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ToolbarDecorator {
  private final TableView<?> myTable;
  private AnActionButtonRunnable myAddAction;
  private AnActionButtonUpdater myRemoveActionUpdater = e -> true;

  private ToolbarDecorator(TableView<?> table) {
    myTable = table;
  }

  public static ToolbarDecorator createDecorator(TableView<?> table) {
    return new ToolbarDecorator(table);
  }

  public ToolbarDecorator setAddAction(AnActionButtonRunnable action) {
    myAddAction = action;
    return this;
  }

  public ToolbarDecorator setRemoveActionUpdater(AnActionButtonUpdater updater) {
    myRemoveActionUpdater = updater;
    return this;
  }

  /** Rows here keep their order; there are no Up/Down buttons. */
  public ToolbarDecorator disableUpDownActions() {
    return this;
  }

  /** The buttons are named "Add" and "Remove"; Remove deletes the selected rows. */
  public JPanel createPanel() {
    JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
    JButton add = new JButton("+");
    add.setName("Add");
    add.addActionListener(e -> myAddAction.run(new AnActionButton(add)));
    JButton remove = new JButton("-");
    remove.setName("Remove");
    remove.addActionListener(e -> {
      if (myTable.isEditing()) myTable.getCellEditor().cancelCellEditing();
      int[] rows = myTable.getSelectedRows();
      Arrays.sort(rows);
      for (int i = rows.length - 1; i >= 0; i--) myTable.getListTableModel().removeRow(myTable.convertRowIndexToModel(rows[i]));
    });
    // The updater gets an event whose data context gives null for every key, and it runs only here
    // and on selection changes; the IDE's decorator passes the toolbar's own context.
    Runnable update = () -> remove.setEnabled(myRemoveActionUpdater.isEnabled(AnActionEvent.createFromDataContext("ToolbarDecorator", null, dataId -> null)));
    myTable.getSelectionModel().addListSelectionListener(e -> update.run());
    update.run();
    toolbar.add(add);
    toolbar.add(remove);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(toolbar, BorderLayout.NORTH);
    panel.add(new JScrollPane(myTable), BorderLayout.CENTER);
    return panel;
  }
}
