// Stand-in for the host IDE's VfsUtilCore: file URLs of local paths, and file text.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

public class VfsUtilCore {
  public static final String FILE_URL_PREFIX = "file://";

  public static String pathToUrl(String path) {
    return FILE_URL_PREFIX + path;
  }

  public static String urlToPath(String url) {
    return url.startsWith(FILE_URL_PREFIX) ? url.substring(FILE_URL_PREFIX.length()) : url;
  }

  public static String loadText(VirtualFile file) throws IOException {
    return FileUtil.loadFile(new File(file.getPath()));
  }

  public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
    for (VirtualFile parent = strict ? file.getParent() : file; parent != null; parent = parent.getParent()) {
      if (parent.equals(ancestor)) return true;
    }
    return false;
  }

  /** The path of dst from src's folder (src itself when it is a folder), with ".." steps where needed. */
  public static String getPath(VirtualFile src, VirtualFile dst, char separatorChar) {
    VirtualFile from = src.isDirectory() ? src : src.getParent();
    String path = Paths.get(from.getPath()).relativize(Paths.get(dst.getPath())).toString();
    return path.replace(File.separatorChar, separatorChar);
  }
}
