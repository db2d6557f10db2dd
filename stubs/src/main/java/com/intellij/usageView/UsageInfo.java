// Stand-in for the host IDE's UsageInfo: an element found by a usage search.
package com.intellij.usageView;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

public class UsageInfo {
  public static final UsageInfo[] EMPTY_ARRAY = new UsageInfo[0];
  private final PsiElement myElement;
  private final PsiReference myReference;

  public UsageInfo(PsiElement element) {
    myElement = element;
    myReference = element.getReference();
  }

  public UsageInfo(PsiReference reference) {
    myElement = reference.getElement();
    myReference = reference;
  }

  public PsiElement getElement() {
    return myElement;
  }

  public PsiReference getReference() {
    return myReference;
  }
}
