// Stand-in for the host IDE's LocalFileFinder: finds a local file by absolute path.
package org.jetbrains.io;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

public final class LocalFileFinder {
  public static VirtualFile findFile(String path) {
    File file = new File(path);
    return file.isAbsolute() ? LocalFileSystem.getInstance().findFileByIoFile(file) : null;
  }
}
