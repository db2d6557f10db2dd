// Stand-in for the JavaScript plug-in's JSFile.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiFile;

public interface JSFile extends PsiFile, JSElement {
  /** The file is a module: it imports or exports at its top level, or uses require, exports or module unbound. */
  boolean isCommonJSModule();
}
