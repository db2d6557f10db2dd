// Stand-in for the host IDE's ScopeChooserUtils: the two built-in scopes, "All Places" and the
// project's files (any other name or none).
package com.intellij.ide.util.scopeChooser;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

public final class ScopeChooserUtils {
  public static GlobalSearchScope findScopeByName(Project project, String scopeName) {
    return "All Places".equals(scopeName) ? GlobalSearchScope.allScope(project) : GlobalSearchScope.projectScope(project);
  }
}
