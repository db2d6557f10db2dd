// Stand-in for the JavaScript plug-in's CommonJSUtil: CommonJS modules.
package com.intellij.lang.javascript.frameworks.commonjs;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.psi.PsiFile;

public class CommonJSUtil {
  /** The type of a module object (module or exports). */
  public static boolean isModuleType(JSType type) {
    return type instanceof JSNamedType && ("module".equals(((JSNamedType)type).getQualifiedName()) || "exports".equals(((JSNamedType)type).getQualifiedName()));
  }

  /** Whether the file hands on other modules' exports (module.exports = require(...)). */
  public static boolean hasReexportedModules(PsiFile file) {
    return file.getText().matches("(?s).*module\\.exports\\s*=\\s*require\\(.*");
  }
}
