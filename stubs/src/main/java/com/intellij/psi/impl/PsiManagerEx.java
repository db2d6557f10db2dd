// Stand-in for the host IDE's PsiManagerEx: the project's PSI manager with its file manager.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.impl.file.impl.FileManager;

/**
 * Not a PsiManager here, unlike IntelliJ's subclass.
 */
public class PsiManagerEx {
  private static final Key<PsiManagerEx> KEY = Key.create("PsiManagerEx");
  private final FileManager myFileManager;

  private PsiManagerEx(Project project) {
    myFileManager = new FileManager(project);
  }

  public static PsiManagerEx getInstanceEx(Project project) {
    return project.putUserDataIfAbsent(KEY, new PsiManagerEx(project));
  }

  public FileManager getFileManager() {
    return myFileManager;
  }
}
