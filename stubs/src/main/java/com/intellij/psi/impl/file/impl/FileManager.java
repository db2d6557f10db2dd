// Stand-in for the host IDE's FileManager: the PsiFiles of the project's PsiManager, and which of them were made.
package com.intellij.psi.impl.file.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FileManager {
  private final Project myProject;
  private final Set<VirtualFile> myFound = ConcurrentHashMap.newKeySet();

  public FileManager(Project project) {
    myProject = project;
  }

  /** The file's PsiFile (in step with its document) if it was made already, else null. */
  public PsiFile getCachedPsiFile(VirtualFile file) {
    return myFound.contains(file) ? findFile(file) : null;
  }

  public PsiFile findFile(VirtualFile file) {
    PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
    if (psiFile != null) myFound.add(file);
    return psiFile;
  }
}
