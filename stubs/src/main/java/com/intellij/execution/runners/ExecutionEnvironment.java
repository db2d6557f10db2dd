// Stand-in for the host IDE's execution environment: the executor and runner settings of one run.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunnerSettings;

public class ExecutionEnvironment {
  private final Executor myExecutor;
  private final RunnerSettings myRunnerSettings;

  public ExecutionEnvironment(Executor executor, RunnerSettings runnerSettings) {
    myExecutor = executor;
    myRunnerSettings = runnerSettings;
  }

  public Executor getExecutor() {
    return myExecutor;
  }

  public RunnerSettings getRunnerSettings() {
    return myRunnerSettings;
  }
}
