// Stand-in for the host IDE's PsiFile: the parsed form of a file.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement {
  VirtualFile getVirtualFile();

  long getModificationStamp();

  @Override
  default Project getProject() {
    return null;
  }

  @Override
  default PsiFile getContainingFile() {
    return this;
  }

  default FileType getFileType() {
    return getVirtualFile().getFileType();
  }

  default boolean isValid() {
    return getVirtualFile().isValid();
  }
}
