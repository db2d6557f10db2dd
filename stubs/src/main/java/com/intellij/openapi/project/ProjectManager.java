// Stand-in for the host IDE's ProjectManager: only the default project (settings used when no project is open).
package com.intellij.openapi.project;

public class ProjectManager {
  private static final ProjectManager ourInstance = new ProjectManager();
  /**
   * Its isDefault gives false, unlike the platform's.
   */
  private final Project myDefaultProject = new Project(System.getProperty("user.home"));

  public static ProjectManager getInstance() {
    return ourInstance;
  }

  public Project getDefaultProject() {
    return myDefaultProject;
  }
}
