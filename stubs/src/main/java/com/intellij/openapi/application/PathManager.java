// Stand-in for the host IDE's well-known folders.
package com.intellij.openapi.application;

public class PathManager {
  public static String getTempPath() {
    return System.getProperty("java.io.tmpdir");
  }
}
