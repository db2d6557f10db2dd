// Stand-in for the host IDE's PsiFile: the parsed form of a file.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement {
  VirtualFile getVirtualFile();

  String getName();

  long getModificationStamp();
}
