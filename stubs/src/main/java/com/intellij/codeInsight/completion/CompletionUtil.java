// Stand-in for the host IDE's CompletionUtil: completion runs on the file itself here, not a copy, so an element is its own original.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;

public class CompletionUtil {
  public static <T extends PsiElement> T getOriginalElement(T element) {
    return element;
  }
}
