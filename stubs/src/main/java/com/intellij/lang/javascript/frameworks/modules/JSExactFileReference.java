// Stand-in for the JavaScript plug-in's JSExactFileReference: a folder resolved as an npm package.
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.openapi.vfs.VirtualFile;

public class JSExactFileReference {
  /** The package entry of the folder (package.json's types or main, else its index file). */
  public static VirtualFile resolveForNpmPackages(VirtualFile dir, Object processor, boolean strict) {
    return JSModuleBaseReference.resolvePackage(dir, true);
  }
}
