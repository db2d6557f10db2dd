// Stand-in for the host IDE's FilenameIndex: a walk of the project folder.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.Collection;
import java.util.Objects;

public class FilenameIndex {
  public static PsiFile[] getFilesByName(Project project, String name, GlobalSearchScope scope) {
    return FileTypeIndex.walk(scope, file -> file.getName().equals(name)).stream()
      .map(file -> PsiManager.getInstance(project).findFile(file)).filter(Objects::nonNull).toArray(PsiFile[]::new);
  }

  public static Collection<VirtualFile> getVirtualFilesByName(Project project, String name, GlobalSearchScope scope) {
    return FileTypeIndex.walk(scope, file -> file.getName().equals(name));
  }
}
