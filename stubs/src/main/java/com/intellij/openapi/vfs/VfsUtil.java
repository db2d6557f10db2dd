// Stand-in for the host IDE's VfsUtil (path helpers the parts call).
package com.intellij.openapi.vfs;

public class VfsUtil {
  public static String extractFileName(String path) {
    return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
  }

  public static String getParentDir(String path) {
    if (path == null) return null;
    int index = path.lastIndexOf('/');
    return index < 0 ? null : path.substring(0, index);
  }
}
