// Stand-in for the host IDE's GlobalSearchScope: a filter over the files under the project folder.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class GlobalSearchScope {
  private final Project myProject;

  protected GlobalSearchScope(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  public abstract boolean contains(VirtualFile file);

  public boolean accept(VirtualFile file) {
    return contains(file);
  }

  /** Files under the project folder, outside node_modules (library roots in the host). */
  public static GlobalSearchScope projectScope(Project project) {
    return new GlobalSearchScope(project) {
      @Override
      public boolean contains(VirtualFile file) {
        String base = project.getBasePath() + "/";
        String path = file.getPath();
        return path.startsWith(base) && !path.substring(base.length()).matches("(.*/)?node_modules/.*");
      }
    };
  }
}
