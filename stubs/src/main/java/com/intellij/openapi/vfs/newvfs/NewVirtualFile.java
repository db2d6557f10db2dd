// Stand-in for the host IDE's NewVirtualFile: a local file; java.io keeps no cache to mark dirty.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public class NewVirtualFile extends VirtualFile {
  public NewVirtualFile(File file) {
    super(file);
  }

  public void markDirtyRecursively() {
  }
}
