// Stand-in for the JavaScript plug-in's JSFile.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiFile;

public interface JSFile extends PsiFile, JSExecutionScope {
  /** The file is a module: it imports or exports at its top level, or uses require, exports or module unbound. */
  boolean isCommonJSModule();

  /** The type of `export =` of a module declaration file: none here. */
  default JSType getExportsInnerAlias() {
    return null;
  }

  default boolean hasES6Syntax() {
    return isCommonJSModule();
  }
}
