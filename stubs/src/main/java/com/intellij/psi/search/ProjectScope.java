// Stand-in for the host IDE's ProjectScope.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;

public class ProjectScope {
  public static GlobalSearchScope getContentScope(Project project) {
    return GlobalSearchScope.projectScope(project);
  }
}
