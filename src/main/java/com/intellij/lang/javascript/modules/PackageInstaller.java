/*
 * Runs npm install for one package on a background thread and reports to a
 * PackageManagementService listener on the UI thread. run posts operationStarted and then calls
 * install, which builds the npm command line from the Node settings and blocks until the process
 * ends. install turns the outcome into null or an error message. That message is posted with
 * operationFinished, followed by an asynchronous refresh of the local file system so the new
 * node_modules contents become visible.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.javascript.nodejs.NodeCommandLineUtil;
import com.intellij.javascript.nodejs.NodeSettings;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.webcore.packaging.PackageManagementService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Installs one npm package ({@code npm install name[@version] [extra options]}) in the background
 * and tells the listener when it starts and how it ended.
 */
public class PackageInstaller extends Task.Backgroundable {
  private final NodeSettings myNodeSettings;
  private final String myPackageName;
  private final String myVersion;
  private final File myWorkingDir;
  private final PackageManagementService.Listener myListener;
  private final String myExtraOptions;

  public PackageInstaller(@Nullable Project project,
                          @NotNull NodeSettings nodeSettings,
                          @NotNull String packageName,
                          @Nullable String version,
                          @NotNull File workingDir,
                          @NotNull PackageManagementService.Listener listener,
                          @Nullable String extraOptions) {
    // The third argument makes the task cancellable from the progress UI, and the title is shown
    // while it runs.
    super(project, "Installing " + packageName, true);
    myNodeSettings = nodeSettings;
    myPackageName = packageName;
    myVersion = version;
    myWorkingDir = workingDir;
    myListener = listener;
    myExtraOptions = extraOptions;
  }

  @Override
  public void run(@NotNull ProgressIndicator indicator) {
    // Both listener calls go through invokeLater, so they run on the UI thread in the order
    // posted: started always arrives before finished, even though install runs here in between.
    ApplicationManager.getApplication().invokeLater(() -> myListener.operationStarted(myPackageName));
    String error = install();
    ApplicationManager.getApplication().invokeLater(() -> {
      myListener.operationFinished(myPackageName, PackageManagementService.ErrorDescription.fromMessage(error));
      // The refresh is asynchronous (true), so the files npm wrote show up in the virtual file
      // system without blocking this runnable.
      LocalFileSystem.getInstance().refresh(true);
    });
  }

  /**
   * Null on success, else the reason for the failure.
   */
  @Nullable
  private String install() {
    String npmExePath = myNodeSettings.getGuessedNpmExePath();
    if (npmExePath == null) {
      return "Cannot determine location of npm by node interpreter: " + myNodeSettings.getInterpreterPath();
    }
    List<String> arguments = new ArrayList<>();
    arguments.add("install");
    arguments.add(myVersion == null ? myPackageName : myPackageName + "@" + myVersion);
    if (myExtraOptions != null && !myExtraOptions.isBlank()) {
      // The options are trimmed and split on runs of whitespace, so " --save-dev   --no-audit "
      // adds exactly two arguments; null or blank options add none.
      arguments.addAll(Arrays.asList(myExtraOptions.trim().split("\\s+")));
    }
    GeneralCommandLine commandLine = NodeCommandLineUtil.createNpmCommandLine(
      myWorkingDir, new File(myNodeSettings.getInterpreterPath()), new File(npmExePath), arguments);
    try {
      ProcessOutput output = new CapturingProcessHandler(commandLine).runProcess();
      // A zero exit code means success; any other code gives a message built from the command line
      // and the captured output.
      return output.getExitCode() == 0 ? null : NodeCommandLineUtil.formatErrorMessage(commandLine, output);
    }
    catch (ExecutionException e) {
      // Thrown when the process cannot be started; its message becomes the error reported to the
      // listener.
      return e.getMessage();
    }
  }
}
