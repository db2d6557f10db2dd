// Stand-in for the host IDE's LocalPathCellEditor: a path cell editor whose "..." button opens a file chooser.
package com.intellij.util.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class LocalPathCellEditor extends AbstractCellEditor implements TableCellEditor {
  private final String myTitle;
  protected TextFieldWithBrowseButton myComponent;

  /**
   * The project is ignored here; the platform editor uses it for its file chooser.
   */
  public LocalPathCellEditor(String title, Project project) {
    myTitle = title;
  }

  public LocalPathCellEditor() {
    this(null, null);
  }

  @Override
  public Object getCellEditorValue() {
    return myComponent.getText();
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    myComponent = new TextFieldWithBrowseButton();
    myComponent.setText(value == null ? "" : value.toString());
    myComponent.addActionListener(createActionListener(table));
    myComponent.getTextField().addActionListener(e -> stopCellEditing());
    return myComponent;
  }

  protected ActionListener createActionListener(JTable table) {
    return e -> {
      JFileChooser chooser = new JFileChooser(myComponent.getText());
      chooser.setDialogTitle(myTitle);
      chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      if (chooser.showOpenDialog(table) == JFileChooser.APPROVE_OPTION) {
        myComponent.setText(chooser.getSelectedFile().getPath());
      }
    };
  }
}
