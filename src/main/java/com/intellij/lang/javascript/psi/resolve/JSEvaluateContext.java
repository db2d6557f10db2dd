/*
 * Carries mutable state through one type evaluation. The elements to apply form a stack kept in a
 * list. A nested evaluation builds its own context with the outer one passed in: it shares the
 * processing-item and processed-name sets, so a cycle is seen across levels, while its stack and
 * flags stay separate. withJSModule and withCombinedContext change state only while a runnable
 * runs and restore it in finally, even when the runnable throws.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The state of one type evaluation: the elements still to apply to the type found (a call, new, a destructuring
 * property; the top of the stack is the end of the list), the reference being evaluated, whether the type is guessed or
 * reached through prototype, and the items being processed, which nested evaluations share to stop cycles.
 */
public class JSEvaluateContext implements JSEvaluationResultContext {
  public enum JSEvaluationPlace { DEFAULT, REFERENCE_EXPRESSION, FORCE_EVALUATE_TYPE }

  public final PsiFile targetFile;
  private final List<JSElement> myElementsToApply = new ArrayList<>();
  /**
   * Keyed by element and place, so the same element can be in progress once for each evaluation
   * place.
   */
  private final Set<Pair<PsiElement, JSEvaluationPlace>> myProcessingItems;
  /**
   * Shared with nested contexts like the processing items; names are only ever added, never
   * removed.
   */
  private final Set<String> myProcessedNames;
  private JSReferenceExpression myProcessedExpression;
  private boolean myTypeGuessed;
  private boolean myPrototypeReferenced;
  private PsiFile myJSModule;
  private PsiElement mySource;

  public JSEvaluateContext(PsiFile targetFile) {
    this(targetFile, null);
  }

  /** A fresh context for a nested evaluation, sharing the outer one's processing items. */
  public JSEvaluateContext(PsiFile targetFile, JSEvaluateContext outer) {
    this.targetFile = targetFile;
    // Only the two sets are shared; a nested context starts with an empty stack, cleared flags and
    // no module.
    myProcessingItems = outer == null ? new HashSet<>() : outer.myProcessingItems;
    myProcessedNames = outer == null ? new HashSet<>() : outer.myProcessedNames;
  }

  public static JSEvaluateContext fromEvaluationResultContext(JSEvaluationResultContext resultContext) {
    // The result's module becomes the target file, and through combine also the current module.
    JSEvaluateContext context = new JSEvaluateContext(resultContext.getJSModule());
    context.combine(resultContext);
    return context;
  }

  public void pushJSElementToApply(JSElement element) {
    myElementsToApply.add(element);
  }

  public JSElement popJSElementToApply() {
    // Throws on an empty stack (ArrayList.remove(-1)), so callers check isJSElementsToApplyEmpty
    // or peek first.
    return myElementsToApply.remove(myElementsToApply.size() - 1);
  }

  @Override
  public JSElement peekJSElementToApply() {
    return myElementsToApply.isEmpty() ? null : myElementsToApply.get(myElementsToApply.size() - 1);
  }

  @Override
  public boolean isJSElementsToApplyEmpty() {
    return myElementsToApply.isEmpty();
  }

  @Override
  public Collection<JSElement> getJSElementsToApply() {
    // The live list, bottom of the stack first; changing it changes this context.
    return myElementsToApply;
  }

  public JSReferenceExpression getProcessedExpression() {
    return myProcessedExpression;
  }

  public void setProcessedExpression(JSReferenceExpression expression) {
    myProcessedExpression = expression;
  }

  @Override
  public boolean isTypeGuessed() {
    return myTypeGuessed;
  }

  public void setTypeIsGuessed(boolean guessed) {
    myTypeGuessed = guessed;
  }

  @Override
  public boolean wasPrototypeReferenced() {
    return myPrototypeReferenced;
  }

  public void setPrototypeWasReferenced(boolean referenced) {
    myPrototypeReferenced = referenced;
  }

  @Override
  public PsiFile getJSModule() {
    return myJSModule;
  }

  /** The element the current resolve result is. */
  public void setSource(PsiElement source) {
    mySource = source;
  }

  @Override
  public boolean isEquivalentTo(JSEvaluationResultContext other) {
    return JSEvaluationResultContextImpl.areEvaluationContextsEquivalent(this, other);
  }

  public boolean isAlreadyProcessingItem(PsiElement element) {
    for (JSEvaluationPlace place : JSEvaluationPlace.values()) {
      // True if the element is in progress for any of the three places.
      if (isAlreadyProcessingItem(element, place)) return true;
    }
    return false;
  }

  public boolean isAlreadyProcessingItem(PsiElement element, JSEvaluationPlace place) {
    return myProcessingItems.contains(Pair.create(element, place));
  }

  public void addProcessingItem(PsiElement element, JSEvaluationPlace place) {
    myProcessingItems.add(Pair.create(element, place));
  }

  public void removeProcessingItem(PsiElement element, JSEvaluationPlace place) {
    myProcessingItems.remove(Pair.create(element, place));
  }

  /** Whether the name (a type's text, a qualified name) was met before in this evaluation; it is met from now on. */
  public boolean ensureProcessed(String name) {
    // Set.add returns false for a name already present: the first ensureProcessed("Foo") returns
    // false, and every later call in this evaluation and its nested ones returns true.
    return !myProcessedNames.add(name);
  }

  /** Runs with the module file as the module the types are in. */
  public void withJSModule(PsiFile module, Runnable runnable) {
    PsiFile old = myJSModule;
    myJSModule = module;
    try {
      runnable.run();
    }
    finally {
      myJSModule = old;
    }
  }

  /** Runs with the state of a nested evaluation's result added: its elements to apply on top, its flags and module. */
  public void withCombinedContext(JSEvaluationResultContext resultContext, Runnable runnable) {
    int size = myElementsToApply.size();
    boolean guessed = myTypeGuessed, prototype = myPrototypeReferenced;
    PsiFile module = myJSModule;
    combine(resultContext);
    try {
      runnable.run();
    }
    finally {
      while (myElementsToApply.size() > size) popJSElementToApply();
      myTypeGuessed = guessed;
      myPrototypeReferenced = prototype;
      // Flags and module return to their values from before combine, whether or not the runnable
      // changed them.
      myJSModule = module;
    }
  }

  private void combine(JSEvaluationResultContext resultContext) {
    myElementsToApply.addAll(resultContext.getJSElementsToApply());
    // Flags are only ORed in, so combining can set them but never clear them; the module is
    // replaced only when the result has one.
    myTypeGuessed |= resultContext.isTypeGuessed();
    myPrototypeReferenced |= resultContext.wasPrototypeReferenced();
    if (resultContext.getJSModule() != null) myJSModule = resultContext.getJSModule();
  }
}
