/*
 * applyFix builds the npm arguments on the calling thread, marks the module as being installed,
 * and then runs npm in a cancellable background task. The mark is cleared in finally whatever
 * happens, and a non-null message from runNpm becomes an error notification titled after the fix.
 * runNpm finds node on PATH, takes the npm path guessed from it, and runs npm while capturing its
 * output.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.javascript.nodejs.NodeCommandLineUtil;
import com.intellij.javascript.nodejs.NodeDetectionUtil;
import com.intellij.javascript.nodejs.NodeSettings;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs npm (of the node on PATH) in the folder of the nearest package.json, or of the project:
 * {@code npm install <module>} saved to dependencies or devDependencies or not saved, or a plain
 * {@code npm install} of everything package.json declares. The module counts as being installed
 * while npm runs; a failure is notified.
 */
public class InstallNodeModuleQuickFix implements LocalQuickFix {
  private final String myModuleName;
  private final boolean mySave;
  private final boolean myInstallAll;
  private final boolean myDev;
  /**
   * Candidates for the working folder; findPackageJson picks the one nearest above the problem's
   * file, or else the first.
   */
  private final Collection<VirtualFile> myPackageJsonFiles;

  public InstallNodeModuleQuickFix(@NotNull String moduleName, boolean save, boolean installAll, boolean dev,
                                   @NotNull Collection<VirtualFile> packageJsonFiles) {
    myModuleName = moduleName;
    mySave = save;
    myInstallAll = installAll;
    myDev = dev;
    myPackageJsonFiles = packageJsonFiles;
  }

  @NotNull
  @Override
  public String getName() {
    if (myInstallAll) return "Run 'npm install'";
    // Examples: "Install 'lodash' and save to devDependencies" with save and dev set, and "Install
    // 'lodash'" without save; with installAll the other flags do not matter.
    return "Install '" + myModuleName + "'" + (mySave ? " and save to " + (myDev ? "devDependencies" : "dependencies") : "");
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return "Install node module";
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    VirtualFile packageJson = NodeModuleUtil.findPackageJson(descriptor.getPsiElement().getContainingFile(), myPackageJsonFiles);
    // With no package.json at all, the project base path becomes the working folder.
    File workingDir = new File(packageJson != null ? packageJson.getParent().getPath() : project.getBasePath());
    List<String> arguments = new ArrayList<>();
    arguments.add("install");
    if (!myInstallAll) {
      arguments.add(myModuleName);
      // Example: for lodash with save and dev set the command is install lodash --save-dev; save
      // alone gives --save, and no save gives --no-save, so package.json is left alone.
      arguments.add(mySave ? myDev ? "--save-dev" : "--save" : "--no-save");
    }
    // Marked before the task is queued, so the module reads as being installed while the task
    // waits; with installAll the module name is still what gets marked.
    PackageJsonDocumentDependencies.getInstance().setBeingInstalled(myModuleName, true);
    // The third argument, true, lets the user cancel the task.
    ProgressManager.getInstance().run(new Task.Backgroundable(project, getName(), true) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        try {
          String error = runNpm(workingDir, arguments);
          if (error != null) new Notification("npm", getName() + " failed", error, NotificationType.ERROR, null).notify(project);
        }
        finally {
          PackageJsonDocumentDependencies.getInstance().setBeingInstalled(myModuleName, false);
        }
      }
    });
  }

  /** Null on success, else what went wrong. */
  private static String runNpm(File workingDir, List<String> arguments) {
    File node = NodeDetectionUtil.findInterpreterInPath();
    String npm = node == null ? null : new NodeSettings(node.getPath()).getGuessedNpmExePath();
    // Both a missing node and a node without a guessed npm path end here.
    if (npm == null) return "No node with npm on PATH";
    GeneralCommandLine commandLine = NodeCommandLineUtil.createNpmCommandLine(workingDir, node, new File(npm), arguments);
    try {
      ProcessOutput output = new CapturingProcessHandler(commandLine).runProcess();
      // A non-zero exit code gives a message built from the command line and its captured output;
      // exit code 0 gives null, whatever npm wrote.
      return output.getExitCode() == 0 ? null : NodeCommandLineUtil.formatErrorMessage(commandLine, output);
    }
    catch (ExecutionException e) {
      return e.getMessage();
    }
  }
}
