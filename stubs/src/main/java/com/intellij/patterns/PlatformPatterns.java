// Stand-in for the host IDE's PlatformPatterns.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;

public class PlatformPatterns {
  public static PsiElementPattern<PsiElement> psiElement() {
    return new PsiElementPattern<>((o, context) -> o instanceof PsiElement);
  }
}
