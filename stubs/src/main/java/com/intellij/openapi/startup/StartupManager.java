// Stand-in for the host IDE's StartupManager: projects here are initialized when created.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

public class StartupManager {
  public static StartupManager getInstance(Project project) {
    return project.getService(StartupManager.class);
  }

  public void runWhenProjectIsInitialized(Runnable runnable) {
    runnable.run();
  }
}
