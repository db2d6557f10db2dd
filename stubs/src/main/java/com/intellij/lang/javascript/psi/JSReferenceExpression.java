// Stand-in for the JavaScript plug-in's JSReferenceExpression: a name or a qualified member access.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;

public interface JSReferenceExpression extends JSExpression, PsiReference {
  JSExpression getQualifier();

  String getReferenceName();

  String getReferencedName();

  PsiElement getReferenceNameElement();

  ResolveResult[] multiResolve(boolean incompleteCode);
}
