// Stand-in for the host IDE's Debug executor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

public class DefaultDebugExecutor extends Executor {
  public static final String EXECUTOR_ID = "Debug";

  @Override
  public String getId() {
    return EXECUTOR_ID;
  }
}
