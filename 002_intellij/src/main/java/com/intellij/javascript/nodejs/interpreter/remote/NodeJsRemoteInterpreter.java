package com.intellij.javascript.nodejs.interpreter.remote;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;

import org.jetbrains.annotations.Nullable;

/** An interpreter on another machine or in a container, named by its remote URL, e.g. docker://node:20/node. */
public class NodeJsRemoteInterpreter implements NodeJsInterpreter {
  private final String myRemoteUrl;

  public NodeJsRemoteInterpreter(String remoteUrl) {
    myRemoteUrl = remoteUrl;
  }

  public static boolean isRemoteUrl(String path) {
    return path != null && path.matches("[a-z][a-z0-9+.-]*://.*");
  }

  @Nullable
  public static NodeJsRemoteInterpreter tryCast(@Nullable NodeJsInterpreter interpreter) {
    return interpreter instanceof NodeJsRemoteInterpreter ? (NodeJsRemoteInterpreter)interpreter : null;
  }

  public String getRemoteUrl() {
    return myRemoteUrl;
  }

  @Override
  public String getOldPath() {
    return myRemoteUrl;
  }
}
