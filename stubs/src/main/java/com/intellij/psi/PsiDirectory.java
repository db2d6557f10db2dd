// Stand-in for the host IDE's PsiDirectory: the folder of a file.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiDirectory {
  VirtualFile getVirtualFile();
}
