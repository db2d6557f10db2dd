// Stand-in for the host IDE's PsiUtilCore.
package com.intellij.psi.util;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class PsiUtilCore {
  /** The file on disk the element is in, or null. */
  public static VirtualFile getVirtualFile(PsiElement element) {
    PsiFile file = element == null ? null : element.getContainingFile();
    return file == null ? null : file.getOriginalFile().getVirtualFile();
  }
}
