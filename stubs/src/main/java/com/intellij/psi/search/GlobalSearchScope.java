// Stand-in for the host IDE's GlobalSearchScope: a set of files, the project's files, all files, or one file.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.openapi.module.Module;

public abstract class GlobalSearchScope {
  private final Project myProject;

  protected GlobalSearchScope() {
    this(null);
  }

  protected GlobalSearchScope(Project project) {
    myProject = project;
  }

  /** The project whose folder the scope's files are searched in (indexes walk it). */
  public Project getProject() {
    return myProject;
  }

  public boolean accept(VirtualFile file) {
    return contains(file);
  }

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
    return new GlobalSearchScope(project) {
      @Override
      public boolean contains(VirtualFile file) {
        // node_modules folders are library roots in the host, outside the project's own files
        return file.getPath().startsWith(base) && !file.getPath().substring(base.length()).matches("(.*/)?node_modules/.*");
      }
    };
  }

  public static GlobalSearchScope allScope(Project project) {
    return new GlobalSearchScope(project) {
      @Override
      public boolean contains(VirtualFile file) {
        return true;
      }
    };
  }

  public static GlobalSearchScope fileScope(PsiFile file) {
    return new FileScope(file);
  }

  /** The scope of one file, which may be a file made from text. */
  public static class FileScope extends GlobalSearchScope {
    private final PsiFile myFile;

    FileScope(PsiFile file) {
      myFile = file;
    }

    public PsiFile getFile() {
      return myFile;
    }

    @Override
    public boolean contains(VirtualFile file) {
      return file != null && file.equals(myFile.getVirtualFile());
    }
  }

  public int compare(VirtualFile file1, VirtualFile file2) {
    return 0;
  }

  public boolean isSearchInModuleContent(Module module) {
    return true;
  }

  public boolean isSearchInLibraries() {
    // False even for allScope here, where IntelliJ's all-scope searches libraries.
    return false;
  }
}
