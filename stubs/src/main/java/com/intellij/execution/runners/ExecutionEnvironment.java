// Stand-in for the host IDE's ExecutionEnvironment: the project a run starts in.
package com.intellij.execution.runners;

import com.intellij.openapi.project.Project;

public class ExecutionEnvironment {
  private final Project myProject;

  public ExecutionEnvironment(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }
}
