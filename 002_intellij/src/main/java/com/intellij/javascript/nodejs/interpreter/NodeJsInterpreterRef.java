package com.intellij.javascript.nodejs.interpreter;

import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreter;

import org.jetbrains.annotations.Nullable;

/** A reference to an interpreter by the name a run configuration stores. */
public class NodeJsInterpreterRef {
  private final String myReferenceName;

  private NodeJsInterpreterRef(String referenceName) {
    myReferenceName = referenceName;
  }

  public static NodeJsInterpreterRef create(String referenceName) {
    return new NodeJsInterpreterRef(referenceName);
  }

  /** A remote URL (scheme://...) resolves to a remote interpreter. */
  @Nullable
  public NodeJsInterpreter resolveWithoutAliases() {
    return NodeJsRemoteInterpreter.isRemoteUrl(myReferenceName) ? new NodeJsRemoteInterpreter(myReferenceName) : null;
  }
}
