// Stand-in for the host IDE's PsiFile: the root of a file's syntax tree.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiNamedElement {
  /** Null for a file made from text. */
  VirtualFile getVirtualFile();

  String getName();

  PsiFile getOriginalFile();

  FileType getFileType();

  /** The folder of a file on disk; null for a file made from text. */
  default PsiDirectory getContainingDirectory() {
    VirtualFile file = getVirtualFile();
    return file == null ? null : file::getParent;
  }

  /** The reference of the innermost element at the offset that has one. */
  default PsiReference findReferenceAt(int offset) {
    for (PsiElement element = findElementAt(offset); element != null && element != this; element = element.getParent()) {
      PsiReference reference = element.getReference();
      if (reference != null) return reference;
    }
    return null;
  }

  /** Changes with every change of the file's text. */
  long getModificationStamp();

  default FileViewProvider getViewProvider() {
    // For a file made from text this provider's file is null; the platform's provider always has
    // one, held in memory.
    return this::getVirtualFile;
  }
}
