// Stand-in for the host IDE's GlobalSearchScope: a set of files, the project's files, or all files.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class GlobalSearchScope {
  public abstract boolean contains(VirtualFile file);

  public GlobalSearchScope intersectWith(GlobalSearchScope scope) {
    GlobalSearchScope self = this;
    return new GlobalSearchScope() {
      @Override
      public boolean contains(VirtualFile file) {
        return self.contains(file) && scope.contains(file);
      }
    };
  }

  public static GlobalSearchScope projectScope(Project project) {
    String base = project.getBasePath() + "/";
    return new GlobalSearchScope() {
      @Override
      public boolean contains(VirtualFile file) {
        return file.getPath().startsWith(base);
      }
    };
  }

  public static GlobalSearchScope allScope(Project project) {
    return new GlobalSearchScope() {
      @Override
      public boolean contains(VirtualFile file) {
        return true;
      }
    };
  }
}
