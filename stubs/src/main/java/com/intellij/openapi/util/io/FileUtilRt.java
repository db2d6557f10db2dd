// Stand-in for the host IDE's FileUtilRt: separator conversion.
package com.intellij.openapi.util.io;

import java.io.File;

public class FileUtilRt {
  public static String toSystemDependentName(String path) {
    return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }
}
