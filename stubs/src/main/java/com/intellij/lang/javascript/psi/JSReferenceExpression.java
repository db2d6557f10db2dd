// Stand-in for the JavaScript plug-in's JSReferenceExpression PSI element.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public interface JSReferenceExpression extends JSExpression {
  JSExpression getQualifier();
}
