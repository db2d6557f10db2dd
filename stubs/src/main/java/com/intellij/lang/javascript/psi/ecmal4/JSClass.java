// Stand-in for the JavaScript plug-in's JSClass PSI element.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.psi.PsiElement;

public interface JSClass extends PsiElement {
  String getName();
}
