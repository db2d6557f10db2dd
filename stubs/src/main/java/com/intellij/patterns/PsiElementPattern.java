// Stand-in for the host IDE's PsiElementPattern: elements of a class, narrowed by where they are.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.function.BiPredicate;

public class PsiElementPattern<T extends PsiElement> implements ElementPattern<T> {
  private final BiPredicate<Object, ProcessingContext> myCondition;

  PsiElementPattern(BiPredicate<Object, ProcessingContext> condition) {
    myCondition = condition;
  }

  @Override
  public boolean accepts(Object o, ProcessingContext context) {
    return myCondition.test(o, context);
  }

  /** The element or one of its parents is accepted by the pattern. */
  public PsiElementPattern<T> inside(ElementPattern<?> pattern) {
    return new PsiElementPattern<>((o, context) -> {
      if (!accepts(o, context)) return false;
      for (PsiElement element = (PsiElement)o; element != null; element = element.getParent()) {
        if (pattern.accepts(element, context)) return true;
      }
      return false;
    });
  }
}
