// Stand-in for the JavaScript plug-in's JSElement.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public interface JSElement extends PsiElement {
  /** The name it declares, or null. */
  String getName();
}
