/*
 * Holds the one registered remote interpreter manager in a static field and defines what a manager
 * supplies: host data for a remote URL, process start with forwarded ports, file transfer and path
 * mappings. getInstance returns null when nothing is registered, and
 * noRemoteNodeInterpreterPluginMessage gives the text for that case.
 */
package com.intellij.javascript.nodejs;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkAdditionalData;

import com.intellij.util.PathMappingSettings;
import com.intellij.util.text.SemVer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs node on remote interpreters. A plug-in that supports a kind of remote interpreter
 * registers its manager; without one, remote interpreters cannot be used.
 */
public abstract class NodeJSRemoteInterpreterManager {
  /**
   * Volatile, so a manager registered on one thread is seen by every thread that reads it.
   */
  private static volatile NodeJSRemoteInterpreterManager ourInstance;

  @Nullable
  public static NodeJSRemoteInterpreterManager getInstance() {
    return ourInstance;
  }

  public static void register(@Nullable NodeJSRemoteInterpreterManager manager) {
    // Replaces any earlier manager; passing null unregisters.
    ourInstance = manager;
  }

  @NotNull
  public static String noRemoteNodeInterpreterPluginMessage() {
    return "Remote Node.js interpreters are not supported: no remote interpreter plug-in is enabled";
  }

  /**
   * The host's data for the remote interpreter that the URL names.
   */
  @NotNull
  public abstract RemoteSdkAdditionalData getRemoteSdkAdditionalData(@Nullable Project project, @NotNull String remoteUrl)
    throws ExecutionException;

  /**
   * Starts the command line on the remote interpreter, with the debug port (and, unless -1, the
   * extra port) reachable from this machine on the same numbers.
   */
  @NotNull
  public abstract ProcessHandler createProcessHandler(@NotNull Project project,
                                                      @NotNull GeneralCommandLine commandLine,
                                                      @NotNull String remoteUrl,
                                                      int debugPort,
                                                      int extraPort) throws ExecutionException, InterruptedException;

  /**
   * The version of the remote interpreter if it is known already, else null: finding it out would
   * start the remote interpreter.
   */
  @Nullable
  public SemVer getNodeVersionCached(@NotNull String remoteUrl) {
    // The default knows no version; managers that keep one override this.
    return null;
  }

  /**
   * The interpreter's path mappings, copied for one run to use.
   */
  @NotNull
  public PathMappingSettings setupMappings(@Nullable Project project, @NotNull RemoteSdkAdditionalData data) {
    // Builds a new settings object from the mapping list in the interpreter's data.
    return new PathMappingSettings(data.getPathMappings().getPathMappings());
  }

  @NotNull
  public abstract NodeFileTransfer getFileTransfer(@NotNull Project project, @NotNull RemoteSdkAdditionalData data)
    throws ExecutionException;
}
