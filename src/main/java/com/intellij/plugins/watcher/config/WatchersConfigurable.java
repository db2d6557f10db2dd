/*
 * Settings page listing the project's watcher tasks in a three-column table: enabled flag, name
 * and program. The panel is built lazily on the first request and reused after that. It copies the
 * task list from ProjectTasksOptions once, in its constructor, so a panel that already exists does
 * not show later changes to the options.
 */
package com.intellij.plugins.watcher.config;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.plugins.watcher.model.ProjectTasksOptions;
import com.intellij.plugins.watcher.model.TaskOptions;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The File Watchers settings page: the project's tasks, one row each.
 */
public class WatchersConfigurable implements Configurable {
  private final Project myProject;
  private Panel myPanel;

  public WatchersConfigurable(Project project) {
    myProject = project;
  }

  @Override
  public String getDisplayName() {
    return "File Watchers";
  }

  @Override
  public JComponent createComponent() {
    return getPanel();
  }

  public Panel getPanel() {
    // Later calls return the same panel, even if the project's tasks have changed since it was
    // built.
    if (myPanel == null) myPanel = new Panel(ProjectTasksOptions.getInstance(myProject));
    return myPanel;
  }

  public static class Panel extends JPanel {
    /**
     * Starts with no rows; the constructor adds one row per task, in the order getTasks returns
     * them.
     */
    private final DefaultTableModel myModel = new DefaultTableModel(new Object[]{"Enabled", "Name", "Program"}, 0);
    private final JTable myTable = new JTable(myModel);

    Panel(ProjectTasksOptions options) {
      super(new BorderLayout());
      for (TaskOptions task : options.getTasks()) {
        // The first column holds a Boolean read from the disabled-name set, so tasks that share a
        // name show the same flag.
        myModel.addRow(new Object[]{options.isTaskEnabled(task.getName()), task.getName(), task.getProgram()});
      }
      add(new JScrollPane(myTable));
    }

    public void selectTaskByName(String name) {
      for (int row = 0; row < myModel.getRowCount(); row++) {
        // Compares against the Name column, where column 1 is the name. setRowSelectionInterval
        // replaces the selection, so with duplicate names the last matching row stays selected; if
        // no row matches, the selection is left as it was.
        if (myModel.getValueAt(row, 1).equals(name)) myTable.setRowSelectionInterval(row, row);
      }
    }
  }
}
