// Stand-in for the host IDE's Problem.
package com.intellij.problems;

import com.intellij.openapi.vfs.VirtualFile;

public interface Problem {
  VirtualFile getVirtualFile();
}
