/*
 * Wraps a local executable path. The path is kept with forward slashes, so paths that differ only
 * in separators compare equal, and the system-dependent form is derived when needed.
 */
package com.intellij.javascript.nodejs.interpreter.local;

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.openapi.util.io.FileUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node executable on this machine, given by its path.
 */
public class NodeJsLocalInterpreter implements NodeJsInterpreter {
  private final String myPath;

  public NodeJsLocalInterpreter(@NotNull String path) {
    // Normalized once here, so equals, hashCode and the reference name all use the same form;
    // "C:\node\node.exe" is stored as "C:/node/node.exe".
    myPath = FileUtil.toSystemIndependentName(path);
  }

  @Nullable
  public static NodeJsLocalInterpreter tryCast(@Nullable NodeJsInterpreter interpreter) {
    // Null for null or for a remote interpreter.
    return interpreter instanceof NodeJsLocalInterpreter ? (NodeJsLocalInterpreter)interpreter : null;
  }

  /**
   * Throws ClassCastException for an interpreter that is not local.
   */
  @NotNull
  public static NodeJsLocalInterpreter cast(@NotNull NodeJsInterpreter interpreter) {
    return (NodeJsLocalInterpreter)interpreter;
  }

  @NotNull
  public String getInterpreterSystemIndependentPath() {
    return myPath;
  }

  @NotNull
  public String getInterpreterSystemDependentPath() {
    // Converts back to the platform's separators, such as backslashes on Windows.
    return FileUtil.toSystemDependentName(myPath);
  }

  @NotNull
  @Override
  public String getReferenceName() {
    return myPath;
  }

  @Override
  public boolean equals(Object o) {
    // Compares only the normalized path, with letter case kept as given.
    return o instanceof NodeJsLocalInterpreter && myPath.equals(((NodeJsLocalInterpreter)o).myPath);
  }

  @Override
  public int hashCode() {
    return myPath.hashCode();
  }
}
