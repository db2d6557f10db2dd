// Stand-in for the host IDE's VfsUtil: relative lookups from a base folder.
package com.intellij.openapi.vfs;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public class VfsUtil extends VfsUtilCore {
  public static String extractFileName(String path) {
    return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
  }

  public static String getParentDir(String path) {
    int index = path == null ? -1 : path.lastIndexOf('/');
    return index < 0 ? null : path.substring(0, index);
  }

  public static VirtualFile findRelativeFile(VirtualFile base, String... path) {
    if (base == null) return null;
    File file = new File(base.getPath());
    for (String part : path) {
      file = part.equals("..") ? file.getParentFile() : part.isEmpty() || part.equals(".") ? file : new File(file, part);
      if (file == null) return null;
    }
    return LocalFileSystem.getInstance().findFileByIoFile(file);
  }

  /** Only file: URLs lie in the local file system; others give null. */
  public static VirtualFile findFileByURL(URL url) {
    if (!"file".equals(url.getProtocol())) return null;
    try {
      // Jar URLs give null here, while the platform finds the entry inside the archive.
      return LocalFileSystem.getInstance().findFileByIoFile(new File(url.toURI()));
    }
    catch (URISyntaxException e) {
      return null;
    }
  }
}
