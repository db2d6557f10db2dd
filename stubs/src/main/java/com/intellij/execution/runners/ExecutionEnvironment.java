// Stand-in for the host IDE's ExecutionEnvironment: the project a run starts in, its executor and runner settings.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.openapi.project.Project;

public class ExecutionEnvironment {
  private final Project myProject;
  private final Executor myExecutor;
  private final RunnerSettings myRunnerSettings;

  public ExecutionEnvironment(Project project) {
    this(project, null, null);
  }

  public ExecutionEnvironment(Project project, Executor executor, RunnerSettings runnerSettings) {
    myProject = project;
    myExecutor = executor;
    myRunnerSettings = runnerSettings;
  }

  public Project getProject() {
    return myProject;
  }

  public Executor getExecutor() {
    return myExecutor;
  }

  public RunnerSettings getRunnerSettings() {
    return myRunnerSettings;
  }
}
