// Stand-in for the host IDE's ExecutionManager: gives each project its Run tool window contents.
package com.intellij.execution;

import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

public class ExecutionManager {
  private static final Key<ExecutionManager> KEY = Key.create("ExecutionManager");
  private final RunContentManager myContentManager = new RunContentManager();

  public static ExecutionManager getInstance(Project project) {
    return project.putUserDataIfAbsent(KEY, new ExecutionManager());
  }

  public RunContentManager getContentManager() {
    return myContentManager;
  }
}
