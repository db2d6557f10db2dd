// Stand-in for the host IDE's PsiElementResolveResult.
package com.intellij.psi;

public class PsiElementResolveResult implements ResolveResult {
  private final PsiElement myElement;

  public PsiElementResolveResult(PsiElement element) {
    myElement = element;
  }

  @Override
  public PsiElement getElement() {
    return myElement;
  }

  @Override
  public boolean isValidResult() {
    // Checks the element; host's returns true.
    return myElement != null && myElement.isValid();
  }
}
