/*
 * Immutable pair of a run's positioned errors and an optional error about the whole run. T ties
 * the result to its linter's settings type and is not stored.
 */
package com.intellij.lang.javascript.linter;

import java.util.List;

/**
 * What a linter run found in a file: its errors, or an error about the whole run (e.g. a bad config).
 * T is the linter's settings type.
 */
public class JSLinterAnnotationResult<T> {
  private final List<JSLinterError> myErrors;
  private final JSLinterError myFileWideError;

  public JSLinterAnnotationResult(List<JSLinterError> errors, JSLinterError fileWideError) {
    myErrors = errors;
    myFileWideError = fileWideError;
  }

  public List<JSLinterError> getErrors() {
    return myErrors;
  }

  public JSLinterError getFileWideErrorMessage() {
    return myFileWideError;
  }
}
