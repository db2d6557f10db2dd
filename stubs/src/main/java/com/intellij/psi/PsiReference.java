// Stand-in for the host IDE's PsiReference: a use of a name and the declaration it resolves to.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

/**
 * Lacks IntelliJ's rename, bind and soft-reference methods.
 */
public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  PsiElement getElement();

  TextRange getRangeInElement();

  PsiElement resolve();

  String getCanonicalText();

  boolean isReferenceTo(PsiElement element);
}
