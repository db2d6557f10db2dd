/*
 * Builds the Packages panel, which shows the installed-package list with a notification area below
 * it, and keeps it in step with the selected Node interpreter by listening for version updates.
 * Each change to the interpreter creates a fresh NodePackageManagementService for the new path and
 * passes it to the panel. When no usable local interpreter exists, the panel gets null instead.
 */
package com.jetbrains.nodejs.packages;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.openapi.project.Project;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.util.text.SemVer;
import com.intellij.webcore.packaging.PackagesNotificationPanel;
import com.jetbrains.nodejs.settings.NodeVersionListener;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodePackagesView implements NodeVersionListener {

  private final NodeInstalledPackagesPanel myPackagesPanel;
  private final JPanel myComponent;

  private final Project myProject;
  /**
   * The last path pushed to the panel, with "" meaning none. It starts as null, so the first call
   * always updates the panel.
   */
  private String myCurrentNodeInterpreterPath;

  public NodePackagesView(@NotNull Project project, boolean singleDialog) {
    myProject = project;

    JPanel packagePanel = new JPanel(new BorderLayout(0, 0));
    packagePanel.setBorder(IdeBorderFactory.createTitledBorder("Packages", false));

    PackagesNotificationPanel packagesNotificationPanel = new PackagesNotificationPanel();

    myPackagesPanel = new NodeInstalledPackagesPanel(project, packagesNotificationPanel, singleDialog);

    packagePanel.add(myPackagesPanel, BorderLayout.CENTER);
    packagePanel.add(packagesNotificationPanel.getComponent(), BorderLayout.SOUTH);

    myComponent = packagePanel;
  }

  @NotNull
  public JComponent getComponent() {
    return myComponent;
  }

  @Override
  public void versionUpdateStarted() {
    // Clears the panel while a version check runs.
    setNodeInterpreter(null);
  }

  @Override
  public void versionUpdated(@Nullable NodeJsInterpreter interpreter, @Nullable SemVer version) {
    // A service is created only when a version was detected and the interpreter is local, because
    // tryCast yields null for any other kind.
    setNodeInterpreter(version != null ? NodeJsLocalInterpreter.tryCast(interpreter) : null);
  }

  private void setNodeInterpreter(@Nullable NodeJsLocalInterpreter interpreter) {
    // The system-independent path is used only for change detection; the service receives the
    // system-dependent one.
    final String newPath = interpreter != null ? interpreter.getInterpreterSystemIndependentPath() : "";

    // Repeats are skipped. For example, two consecutive versionUpdateStarted calls both compute
    // "", so the second returns here.
    if (newPath.equals(myCurrentNodeInterpreterPath)) return;

    this.myCurrentNodeInterpreterPath = newPath;

    NodePackageManagementService packageManagementService = null;

    if (interpreter != null) {
      packageManagementService = new NodePackageManagementService(myProject, interpreter.getInterpreterSystemDependentPath());
    }

    myPackagesPanel.updatePackages(packageManagementService);
  }
}
