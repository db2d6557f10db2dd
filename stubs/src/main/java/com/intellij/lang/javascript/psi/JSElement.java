// Stand-in for the JavaScript plug-in's JSElement.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayFactory;

public interface JSElement extends PsiElement {
  ArrayFactory<JSElement> ARRAY_FACTORY = JSElement[]::new;

  /** The name it declares, or null. */
  String getName();
}
