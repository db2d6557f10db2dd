// Stand-in for the host's LocalFileSystem: files are read from disk on each use, so a refresh has nothing to reload.
package com.intellij.openapi.vfs;

import java.io.File;

public class LocalFileSystem {
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();

  public static LocalFileSystem getInstance() {
    return INSTANCE;
  }

  public VirtualFile findFileByIoFile(File file) {
    return file.exists() ? new VirtualFile(file) : null;
  }

  public void refresh(boolean asynchronous) {
  }
}
