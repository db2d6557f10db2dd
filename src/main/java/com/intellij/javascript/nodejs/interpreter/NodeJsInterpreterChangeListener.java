/*
 * Callback contract that a form uses to report the newly chosen interpreter.
 */
package com.intellij.javascript.nodejs.interpreter;

import org.jetbrains.annotations.Nullable;

/** Told when the interpreter chosen in a form changes; null when none is chosen or it does not resolve. */
public interface NodeJsInterpreterChangeListener {
  /**
   * Called once per change; implementations must handle null.
   */
  void interpreterChanged(@Nullable NodeJsInterpreter newInterpreter);
}
