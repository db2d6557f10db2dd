// Stand-in for the host IDE's ResolveResult: a declaration a reference resolves to.
package com.intellij.psi;

public interface ResolveResult {
  ResolveResult[] EMPTY_ARRAY = new ResolveResult[0];

  PsiElement getElement();

  default boolean isValidResult() {
    // Abstract in IntelliJ; always true here.
    return true;
  }
}
