/*
 * Wraps a stored interpreter name and turns it into an interpreter object on resolve, choosing
 * remote or local by the form of the name.
 */
package com.intellij.javascript.nodejs.interpreter;

import com.intellij.javascript.nodejs.NodeLocalVersionsManager;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreter;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.Nullable;

/** A reference to an interpreter by the name a run configuration stores: a remote URL or a local path. */
public class NodeJsInterpreterRef {
  private final String myReferenceName;

  private NodeJsInterpreterRef(String referenceName) {
    myReferenceName = referenceName;
  }

  public static NodeJsInterpreterRef create(String referenceName) {
    return new NodeJsInterpreterRef(referenceName);
  }

  /** Null for a blank name. */
  @Nullable
  public NodeJsInterpreter resolveWithoutAliases() {
    // A name made only of whitespace also counts as blank.
    if (StringUtil.isEmptyOrSpaces(myReferenceName)) return null;
    return NodeLocalVersionsManager.isRemote(myReferenceName) ? new NodeJsRemoteInterpreter(myReferenceName) : new NodeJsLocalInterpreter(myReferenceName);
  }
}
