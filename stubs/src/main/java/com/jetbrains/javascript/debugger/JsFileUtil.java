// Stand-in for the JavaScript debugger's JsFileUtil (com.jetbrains.javascript.debugger): file paths for messages.
package com.jetbrains.javascript.debugger;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class JsFileUtil {
  /** The path relative to the project folder when the file is inside it, else the full path. */
  public static String getShortenedFilePath(VirtualFile file, Project project) {
    String base = project.getBasePath();
    String path = file.getPath();
    return base != null && path.startsWith(base + "/") ? path.substring(base.length() + 1) : path;
  }
}
