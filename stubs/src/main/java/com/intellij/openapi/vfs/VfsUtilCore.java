// Stand-in for the host IDE's VfsUtilCore: file URLs of local paths.
package com.intellij.openapi.vfs;

public class VfsUtilCore {
  public static final String FILE_URL_PREFIX = "file://";

  public static String pathToUrl(String path) {
    return FILE_URL_PREFIX + path;
  }

  public static String urlToPath(String url) {
    return url.startsWith(FILE_URL_PREFIX) ? url.substring(FILE_URL_PREFIX.length()) : url;
  }
}
