/*
 * Bundles the remote interpreter manager, the interpreter data found by remote URL, and a working
 * directory into an immutable value that only createContext builds. createContext fails with an
 * ExecutionException when no manager is available, and falls back to /tmp when no directory is
 * given. The getters then hand back those parts; the interpreter path is read from the interpreter
 * data on each call.
 */
package com.jetbrains.nodejs.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.NodeJSRemoteInterpreterManager;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkAdditionalData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a node run on a remote interpreter needs: the manager that runs it, the interpreter's
 * data and the remote folder it runs in.
 */
public class NodeRemoteContext {
  /**
   * Used by createContext whenever the caller passes a null working directory.
   */
  private static final String DEFAULT_REMOTE_WORKING_DIRECTORY = "/tmp";

  public enum NoPluginReaction {
    /** Fail with the message that no remote interpreter plug-in is enabled. */
    message
  }

  private final NodeJSRemoteInterpreterManager myManager;
  private final RemoteSdkAdditionalData myData;
  private final String myRemoteWorkingDirectory;

  /**
   * Private, so instances come only from createContext, which guarantees a non-null manager and
   * directory.
   */
  private NodeRemoteContext(@NotNull NodeJSRemoteInterpreterManager manager,
                            @NotNull RemoteSdkAdditionalData data,
                            @NotNull String remoteWorkingDirectory) {
    myManager = manager;
    myData = data;
    myRemoteWorkingDirectory = remoteWorkingDirectory;
  }

  /**
   * A null remote working directory stands for the default one.
   */
  @NotNull
  public static NodeRemoteContext createContext(@Nullable Project project,
                                                @NotNull String remoteUrl,
                                                @Nullable String remoteWorkingDirectory,
                                                @NotNull NoPluginReaction noPluginReaction) throws ExecutionException {
    // getInstance may return null, as the check below shows, and that case stops the run with the
    // plug-in message.
    NodeJSRemoteInterpreterManager manager = NodeJSRemoteInterpreterManager.getInstance();
    if (manager == null) {
      throw new ExecutionException(NodeJSRemoteInterpreterManager.noRemoteNodeInterpreterPluginMessage());
    }
    // Looks up the interpreter data by remote URL; the project passed in may be null.
    RemoteSdkAdditionalData data = manager.getRemoteSdkAdditionalData(project, remoteUrl);
    return new NodeRemoteContext(manager, data,
                                 remoteWorkingDirectory != null ? remoteWorkingDirectory : DEFAULT_REMOTE_WORKING_DIRECTORY);
  }

  @NotNull
  public NodeJSRemoteInterpreterManager getManager() {
    return myManager;
  }

  @NotNull
  public RemoteSdkAdditionalData getRemoteSdkAdditionalData() {
    return myData;
  }

  @NotNull
  public String getRemoteWorkingDirectory() {
    return myRemoteWorkingDirectory;
  }

  @NotNull
  public String getRemoteInterpreterPath() {
    // Reads the interpreter path from the stored data on every call rather than keeping its own
    // copy.
    return myData.getInterpreterPath();
  }
}
