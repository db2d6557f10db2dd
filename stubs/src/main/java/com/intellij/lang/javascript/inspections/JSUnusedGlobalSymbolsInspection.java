// Stand-in for the JavaScript plug-in's unused-symbols inspection: library files are those under node_modules.
package com.intellij.lang.javascript.inspections;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

public class JSUnusedGlobalSymbolsInspection {
  public static GlobalSearchScope skipLibraryFiles(Project project, GlobalSearchScope scope) {
    if (scope instanceof GlobalSearchScope.FileScope) return scope;
    return scope.intersectWith(new GlobalSearchScope() {
      @Override
      public boolean contains(VirtualFile file) {
        return !file.getPath().contains("/node_modules/");
      }
    });
  }
}
