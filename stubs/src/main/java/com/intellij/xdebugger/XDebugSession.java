// Stand-in for the host IDE's XDebugSession: a named debug session of a run profile in a project.
package com.intellij.xdebugger;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

public class XDebugSession {
  private final Project myProject;
  private final String mySessionName;
  private final RunProfile myRunProfile;
  XDebugProcess myDebugProcess;

  XDebugSession(Project project, String sessionName, RunProfile runProfile) {
    myProject = project;
    mySessionName = sessionName;
    myRunProfile = runProfile;
  }

  public Project getProject() {
    return myProject;
  }

  public String getSessionName() {
    return mySessionName;
  }

  public RunProfile getRunProfile() {
    return myRunProfile;
  }

  public XDebugProcess getDebugProcess() {
    return myDebugProcess;
  }

  public void stop() {
    // Only unlists the session; unlike the IDE's stop, its debug process is not stopped.
    XDebuggerManager.getInstance(myProject).remove(this);
  }
}
