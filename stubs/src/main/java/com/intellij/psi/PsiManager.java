// Stand-in for the host IDE's PsiManager: a PsiFile for each existing file (its stamp is the file's time stamp).
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class PsiManager {
  private static final PsiManager INSTANCE = new PsiManager();

  public static PsiManager getInstance(Project project) {
    return INSTANCE;
  }

  public PsiFile findFile(VirtualFile file) {
    if (!file.isValid() || file.isDirectory()) return null;
    return new PsiFile() {
      @Override
      public VirtualFile getVirtualFile() {
        return file;
      }

      @Override
      public long getModificationStamp() {
        return file.getTimeStamp();
      }
    };
  }
}
