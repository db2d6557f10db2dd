// Stand-in for the host IDE's FileViewProvider: the file a PSI file is built from.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface FileViewProvider {
  VirtualFile getVirtualFile();
}
