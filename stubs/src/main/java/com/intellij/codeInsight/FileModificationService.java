// Stand-in for the host IDE's FileModificationService: a file may be changed when it is writable.
package com.intellij.codeInsight;

import com.intellij.psi.PsiElement;

public class FileModificationService {
  private static final FileModificationService INSTANCE = new FileModificationService();

  public static FileModificationService getInstance() {
    return INSTANCE;
  }

  public boolean prepareFileForWrite(PsiElement file) {
    // Only isWritable is checked; the IDE may ask to make a read-only file writable.
    return file != null && file.isWritable();
  }
}
