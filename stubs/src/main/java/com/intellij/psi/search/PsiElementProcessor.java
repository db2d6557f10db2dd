// Stand-in for the host IDE's PsiElementProcessor.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

public interface PsiElementProcessor<T extends PsiElement> {
  /** False stops the processing. */
  boolean execute(T element);
}
