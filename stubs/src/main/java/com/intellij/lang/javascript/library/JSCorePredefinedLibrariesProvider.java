// Stand-in for the JavaScript plug-in's predefined libraries: none are bundled here (the service loads TypeScript's own lib files).
package com.intellij.lang.javascript.library;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.Set;

public class JSCorePredefinedLibrariesProvider {
  /**
   * Always empty here; the plug-in returns its bundled TypeScript library files.
   */
  public static Set<VirtualFile> getTypeScriptPredefinedLibraryFiles() {
    return Collections.emptySet();
  }

  public static Set<VirtualFile> getTypeScriptES6PredefinedLibraryFiles() {
    return Collections.emptySet();
  }

  public static Set<VirtualFile> getJavaScriptPredefinedLibraryFiles() {
    return Collections.emptySet();
  }
}
