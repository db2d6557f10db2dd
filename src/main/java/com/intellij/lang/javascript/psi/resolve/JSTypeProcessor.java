/*
 * Callback that type evaluation reports its finds to: each type or namespace comes with its
 * evaluation context and source element, and a resolved element comes with its result context.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSSymbolNamespace;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;

/**
 * Receives what a type evaluation finds: types, namespaces and resolved elements, or an element of unknown type.
 */
public interface JSTypeProcessor {
  void process(JSType type, JSEvaluateContext context, PsiElement source);

  void processNamespace(JSSymbolNamespace namespace, JSEvaluateContext context, PsiElement source);

  void processResolvedElement(PsiElement element, JSEvaluationResultContext context);

  /**
   * Reports an element whose type could not be found, instead of passing a type.
   */
  void setUnknownElement(PsiElement element);

  /** The element whose type is evaluated, when the processor has one. */
  PsiElement getTarget();
}
