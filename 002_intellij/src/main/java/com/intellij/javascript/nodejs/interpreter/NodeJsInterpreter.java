package com.intellij.javascript.nodejs.interpreter;

/** A Node.js interpreter that a run configuration can name. */
public interface NodeJsInterpreter {
  /** The path a run configuration stores for this interpreter (its raw exe path). */
  String getOldPath();
}
