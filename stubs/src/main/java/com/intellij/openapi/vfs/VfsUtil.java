// Stand-in for the host IDE's VfsUtil: relative lookups from a base folder.
package com.intellij.openapi.vfs;

import java.io.File;

public class VfsUtil extends VfsUtilCore {
  public static VirtualFile findRelativeFile(VirtualFile base, String... path) {
    if (base == null) return null;
    File file = new File(base.getPath());
    for (String part : path) {
      file = part.equals("..") ? file.getParentFile() : part.isEmpty() || part.equals(".") ? file : new File(file, part);
      if (file == null) return null;
    }
    return LocalFileSystem.getInstance().findFileByIoFile(file);
  }
}
