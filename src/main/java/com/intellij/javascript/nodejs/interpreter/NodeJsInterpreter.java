/*
 * Common type for local and remote interpreters. Settings store an interpreter as its reference
 * name, and NodeJsInterpreterRef resolves the name back into an interpreter.
 */
package com.intellij.javascript.nodejs.interpreter;

import org.jetbrains.annotations.NotNull;

/**
 * A Node.js interpreter that the plug-in can run: a local executable or a remote one reached
 * through a remote interpreter manager.
 */
public interface NodeJsInterpreter {
  /**
   * The text that refers to this interpreter in settings: a local path or a remote URL.
   */
  @NotNull
  String getReferenceName();

  /**
   * The path a run configuration stores for this interpreter: its reference name.
   */
  @NotNull
  default String getOldPath() {
    // The same text as the reference name unless an implementation overrides it.
    return getReferenceName();
  }
}
