// Stand-in for the host IDE's VfsUtilCore: file URLs of local paths, and file text.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.io.FileUtil;

import java.io.File;
import java.io.IOException;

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
}
