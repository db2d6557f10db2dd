/*
 * Dialog that lists the detected interpreters with their versions and returns the one the user
 * picks. The rows are built in the same order as the path list, so a selected row's index is also
 * its path's index.
 */
package com.intellij.javascript.nodejs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Pair;
import com.intellij.util.text.SemVer;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import java.util.List;

/**
 * The list of node interpreters found, each with its version, to pick one from.
 */
public class NodeInterpretersView extends DialogWrapper {
  private final JList<String> myList;

  private NodeInterpretersView(Project project, List<String> interpreters, String selected) {
    super(project);
    setTitle("Node.js Interpreters");
    NodeLocalVersionsManager versions = NodeLocalVersionsManager.getInstance();
    myList = new JList<>(interpreters.stream().map(path -> {
      // Remote interpreters get no version, since finding it would mean running them. A local one
      // that fails to report a version shows only its path.
      SemVer version = NodeLocalVersionsManager.isRemote(path) ? null : versions.getVersion(path);
      // Example: "/usr/bin/node" with version 18.2.0 shows as "/usr/bin/node  18.2.0".
      return version == null ? path : path + "  " + version.getRawVersion();
    }).toArray(String[]::new));
    // The initial value selects a row only if it is among the detected paths.
    myList.setSelectedIndex(interpreters.indexOf(selected));
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return new JScrollPane(myList);
  }

  /** The chosen interpreter and its version, or null when the dialog is cancelled or nothing is chosen. */
  public static Pair<String, SemVer> configureAndSelect(Project project, boolean withRemote, String initialValue) {
    List<String> interpreters = withRemote ? NodeDetectionUtil.listAllPossibleNodeInterpretersWithRemote()
                                           : NodeDetectionUtil.listAllPossibleNodeInterpretersPaths();
    NodeInterpretersView view = new NodeInterpretersView(project, interpreters, initialValue);
    // Cancel gives -1, and so does OK with no row selected; both lead to null.
    int index = view.showAndGet() ? view.myList.getSelectedIndex() : -1;
    if (index < 0) return null;
    String path = interpreters.get(index);
    // The version comes from the cache filled while the rows were built, so node is not run again.
    return Pair.create(path, NodeLocalVersionsManager.isRemote(path) ? null : NodeLocalVersionsManager.getInstance().getVersion(path));
  }
}
