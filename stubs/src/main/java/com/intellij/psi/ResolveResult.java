// Stand-in for the host IDE's ResolveResult: one declaration a reference resolves to.
package com.intellij.psi;

public interface ResolveResult {
  PsiElement getElement();

  default boolean isValidResult() {
    return true;
  }
}
