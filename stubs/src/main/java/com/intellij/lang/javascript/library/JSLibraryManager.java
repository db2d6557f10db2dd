// Stand-in for the JavaScript plug-in's JSLibraryManager: JavaScript libraries are the node_modules folders here.
package com.intellij.lang.javascript.library;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class JSLibraryManager {
  private static final JSLibraryManager INSTANCE = new JSLibraryManager();

  /**
   * One shared instance for every project; the plug-in's manager is a separate service per
   * project.
   */
  public static JSLibraryManager getInstance(Project project) {
    return INSTANCE;
  }

  public boolean isLibraryFile(VirtualFile file) {
    return file != null && file.getPath().contains("/node_modules/");
  }
}
