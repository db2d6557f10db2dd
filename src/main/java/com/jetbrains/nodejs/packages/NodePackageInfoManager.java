/*
 * fetchPackageInfo runs npm view for one package on a pooled thread, parses stdout as JSON, and
 * hands the consumer either a NodePackageInfo or the failure. An error object in npm's JSON
 * becomes a NodePackageInfoException with its summary and optional detail. A missing npm, a failed
 * launch or unparsable output becomes an ExecutionException. The consumer's callbacks run on that
 * pooled thread, not on the UI thread.
 */
package com.jetbrains.nodejs.packages;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.javascript.nodejs.NodeCommandLineUtil;
import com.intellij.javascript.nodejs.NodeSettings;
import com.intellij.openapi.application.ApplicationManager;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks npm about packages ({@code npm view <name> --json}) on a pooled thread.
 */
public class NodePackageInfoManager {
  private final NodeSettings myNodeSettings;

  public NodePackageInfoManager(@NotNull NodeSettings nodeSettings) {
    myNodeSettings = nodeSettings;
  }

  /**
   * The consumer gets the info, or the failure: as onException when it reports errors, else as
   * null info.
   */
  public void fetchPackageInfo(@NotNull PackageInfoConsumer consumer) {
    // The fetch blocks on an npm process, so it stays off the calling thread.
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      NodePackageInfo info;
      try {
        info = fetch(consumer.getPackageName());
      }
      catch (Exception e) {
        // The outer class may read the nested class's private flag directly.
        if (consumer.myReportErrors) {
          consumer.onException(e);
          return;
        }
        // Without error reports, a failure falls through to onPackageInfo with null.
        info = null;
      }
      consumer.onPackageInfo(info);
    });
  }

  @NotNull
  private NodePackageInfo fetch(@NotNull String packageName) throws ExecutionException, NodePackageInfoException {
    // Same npm guess as for the installed list; null ends the fetch with an ExecutionException.
    String npm = myNodeSettings.getGuessedNpmExePath();
    if (npm == null) {
      throw new ExecutionException("Cannot determine location of npm by node interpreter: " + myNodeSettings.getInterpreterPath());
    }
    File interpreter = new File(myNodeSettings.getInterpreterPath());
    // npm view runs in the interpreter's folder, with the package name as its only target.
    GeneralCommandLine commandLine = NodeCommandLineUtil.createNpmCommandLine(
      interpreter.getAbsoluteFile().getParentFile(), interpreter, new File(npm), List.of("view", packageName, "--json"));
    // Blocks until npm exits, capturing stdout for parsing.
    ProcessOutput output = new CapturingProcessHandler(commandLine).runProcess();
    JsonObject json;
    try {
      // Empty or non-object output throws here and is rethrown with the command line and output.
      json = JsonParser.parseString(output.getStdout()).getAsJsonObject();
    }
    catch (JsonParseException | IllegalStateException e) {
      throw new ExecutionException(NodeCommandLineUtil.formatErrorMessage(commandLine, output), e);
    }
    // Output shaped like {"error":{"summary":...,"detail":...}} is turned into an exception rather
    // than package info.
    JsonObject error = json.getAsJsonObject("error");
    if (error != null) {
      // A summary is read unconditionally, while detail is optional and may be null.
      throw new NodePackageInfoException(error.get("summary").getAsString(), error.has("detail") ? error.get("detail").getAsString() : null);
    }
    return new NodePackageInfo(json);
  }

  /**
   * Subclasses supply both callbacks; the package name and error-report choice are fixed at
   * construction.
   */
  public abstract static class PackageInfoConsumer {
    private final String myPackageName;
    private final boolean myReportErrors;

    /**
     * This constructor reports errors, so failures go to onException.
     */
    public PackageInfoConsumer(@NotNull String packageName) {
      this(packageName, true);
    }

    /**
     * Without error reports, a failed fetch comes as null info.
     */
    public PackageInfoConsumer(@NotNull String packageName, boolean reportErrors) {
      myPackageName = packageName;
      myReportErrors = reportErrors;
    }

    @NotNull
    public String getPackageName() {
      return myPackageName;
    }

    public abstract void onPackageInfo(@Nullable NodePackageInfo packageInfo);

    public abstract void onException(@NotNull Exception e);
  }
}
