// Stand-in for the JavaScript plug-in's JSLibraryUtil: library files by their folder or a minified name.
package com.intellij.lang.javascript.library;

import com.intellij.openapi.vfs.VirtualFile;

public class JSLibraryUtil {
  public static final String[] LIBRARY_DIR_NAMES = {"node_modules", "bower_components"};

  public static boolean isProbableLibraryFile(VirtualFile file) {
    String path = file.getPath();
    return path.contains("/node_modules/") || path.contains("/bower_components/") || file.getName().endsWith(".min.js");
  }

  public static boolean isProbableLibraryFile(VirtualFile file, VirtualFile baseDir) {
    return isProbableLibraryFile(file);
  }
}
