// Stand-in for the host IDE's FileUtil (only the members the parts call).
package com.intellij.openapi.util.io;

import com.intellij.openapi.util.SystemInfo;

import java.io.File;

public class FileUtil {
  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }

  public static boolean filesEqual(File file1, File file2) {
    String path1 = file1.getAbsoluteFile().toPath().normalize().toString();
    String path2 = file2.getAbsoluteFile().toPath().normalize().toString();
    return SystemInfo.isFileSystemCaseSensitive ? path1.equals(path2) : path1.equalsIgnoreCase(path2);
  }

  /** Whether the file is the ancestor itself (unless strict) or lies under it. */
  public static boolean isAncestor(File ancestor, File file, boolean strict) {
    for (File f = strict ? file.getAbsoluteFile().getParentFile() : file.getAbsoluteFile(); f != null; f = f.getParentFile()) {
      if (filesEqual(ancestor, f)) return true;
    }
    return false;
  }

  /** The path of file relative to base, with '/' separators; "." for base itself. */
  public static String getRelativePath(File base, File file) {
    String relative = base.getAbsoluteFile().toPath().normalize().relativize(file.getAbsoluteFile().toPath().normalize()).toString();
    return relative.isEmpty() ? "." : toSystemIndependentName(relative);
  }
}
