// Stand-in for the host IDE's XDebuggerManager: the project's debug sessions, the last started one current.
package com.intellij.xdebugger;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XDebuggerManager {
  private static final Key<XDebuggerManager> KEY = Key.create("XDebuggerManager");
  private final Project myProject;
  private final List<XDebugSession> mySessions = new CopyOnWriteArrayList<>();

  public XDebuggerManager(Project project) {
    myProject = project;
  }

  public static XDebuggerManager getInstance(Project project) {
    return project.putUserDataIfAbsent(KEY, new XDebuggerManager(project));
  }

  /** Does the host's part of starting a debug session: the starter creates the session's debug process. */
  public XDebugSession startSession(String sessionName, RunProfile runProfile, Function<XDebugSession, XDebugProcess> starter) {
    XDebugSession session = new XDebugSession(myProject, sessionName, runProfile);
    session.myDebugProcess = starter.fun(session);
    mySessions.add(session);
    return session;
  }

  void remove(XDebugSession session) {
    mySessions.remove(session);
  }

  public XDebugSession getCurrentSession() {
    // The last started session still listed counts as current, whereas the IDE's manager follows
    // the session chosen in its debugger view.
    return mySessions.isEmpty() ? null : mySessions.get(mySessions.size() - 1);
  }

  public <T extends XDebugProcess> List<T> getDebugProcesses(Class<T> processClass) {
    List<T> result = new ArrayList<>();
    for (XDebugSession session : mySessions) {
      if (processClass.isInstance(session.getDebugProcess())) result.add(processClass.cast(session.getDebugProcess()));
    }
    return result;
  }
}
