/*
 * Holds the single option of the compile step that runs before a launch: whether compile errors
 * fail the run.
 */
package com.intellij.lang.typescript.compiler.action.before;

import com.intellij.execution.BeforeRunTask;

public class TypeScriptCompileBeforeRunTask extends BeforeRunTask<TypeScriptCompileBeforeRunTask> {
  private boolean myFailOnError;

  public TypeScriptCompileBeforeRunTask() {
    super(TypeScriptCompileBeforeRunTaskProvider.ID);
    // New tasks start enabled, and fail-on-error starts false.
    setEnabled(true);
  }

  public boolean isFailOnError() {
    return myFailOnError;
  }

  public void setFailOnError(boolean failOnError) {
    myFailOnError = failOnError;
  }
}
