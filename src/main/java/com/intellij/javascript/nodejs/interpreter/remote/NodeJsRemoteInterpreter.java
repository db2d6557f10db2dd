/*
 * Wraps a remote interpreter URL, which serves both as its reference name and as the argument the
 * remote manager's methods take.
 */
package com.intellij.javascript.nodejs.interpreter.remote;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node executable on another machine or in a container, given by the remote URL that the
 * remote interpreter manager resolves.
 */
public class NodeJsRemoteInterpreter implements NodeJsInterpreter {
  private final String myRemoteUrl;

  public NodeJsRemoteInterpreter(@NotNull String remoteUrl) {
    myRemoteUrl = remoteUrl;
  }

  @Nullable
  public static NodeJsRemoteInterpreter tryCast(@Nullable NodeJsInterpreter interpreter) {
    // Null for null or for a local interpreter, so callers can branch on the kind.
    return interpreter instanceof NodeJsRemoteInterpreter ? (NodeJsRemoteInterpreter)interpreter : null;
  }

  @NotNull
  public String getRemoteUrl() {
    return myRemoteUrl;
  }

  @NotNull
  @Override
  public String getReferenceName() {
    // The URL is kept exactly as given, whereas local paths are normalized.
    return myRemoteUrl;
  }
}
