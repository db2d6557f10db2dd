/*
 * Holds an immutable snapshot of what was gathered while evaluating a JavaScript expression: an
 * ordered list of elements to apply, whose last entry is the one peeked, two flags for a
 * referenced prototype and a guessed type, and an optional module file. The constructor is
 * private, so instances come only from copyFrom or the shared EMPTY constant. copyFrom turns any
 * context that carries no data into EMPTY, and equivalence compares both flags, the element lists
 * and the module.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSEvaluationResultContext {
  @Nullable
  JSElement peekJSElementToApply();

  boolean isJSElementsToApplyEmpty();

  boolean isTypeGuessed();

  boolean wasPrototypeReferenced();

  Collection<JSElement> getJSElementsToApply();

  boolean isEquivalentTo(JSEvaluationResultContext other);

  @Nullable
  PsiFile getJSModule();

  static class JSEvaluationResultContextImpl implements JSEvaluationResultContext {
    private final List<JSElement> myJSElementsToApply;
    private final boolean myPrototypeWasReferenced;
    private final boolean myTypeIsGuessed;
    private final @Nullable PsiFile myJSModule;

    private JSEvaluationResultContextImpl(Collection<JSElement> jsElementsToApply, boolean prototypeWasReferenced, boolean typeIsGuessed, @Nullable PsiFile jsModule) {
      // toArray takes a snapshot of the caller's collection, so later changes to that collection
      // do not reach this context, and getJSElementsToApply can hand out the list directly.
      myJSElementsToApply = ContainerUtil.immutableList(jsElementsToApply.toArray(new JSElement[jsElementsToApply.size()]));
      myPrototypeWasReferenced = prototypeWasReferenced;
      myTypeIsGuessed = typeIsGuessed;
      myJSModule = jsModule;
    }

    /**
     * A null input, or one with an empty list, both flags false and no module, yields the shared
     * EMPTY instance; any other input, for example one where only isTypeGuessed is true, gets a
     * new instance holding its values.
     */
    public static @NotNull JSEvaluationResultContext copyFrom(@Nullable JSEvaluationResultContext other) {
      if (other == null ||
          other.isJSElementsToApplyEmpty()
          && !other.wasPrototypeReferenced()
          && !other.isTypeGuessed()
          && other.getJSModule() == null) {
        return EMPTY;
      }
      return new JSEvaluationResultContextImpl(other.getJSElementsToApply(), other.wasPrototypeReferenced(), other.isTypeGuessed(), other.getJSModule());
    }


    @Override
    public @Nullable JSElement peekJSElementToApply() {
      // Returns the most recently added element, the end of the list, or null when it is empty.
      return myJSElementsToApply.isEmpty() ? null : myJSElementsToApply.get(myJSElementsToApply.size() - 1);
    }

    @Override
    public boolean isJSElementsToApplyEmpty() {
      return myJSElementsToApply.isEmpty();
    }

    @Override
    public boolean isTypeGuessed() {
      return myTypeIsGuessed;
    }

    @Override
    public boolean wasPrototypeReferenced() {
      return myPrototypeWasReferenced;
    }

    @Override
    public Collection<JSElement> getJSElementsToApply() {
      return myJSElementsToApply;
    }

    @Override
    public @Nullable PsiFile getJSModule() {
      return myJSModule;
    }

    @Override
    public boolean isEquivalentTo(@NotNull JSEvaluationResultContext other) {
      return areEvaluationContextsEquivalent(this,other);
    }

    /**
     * The module is compared by identity, not equals; for this class's lists the elements are
     * compared in order, so the same elements in a different order are not equivalent.
     */
    public static boolean areEvaluationContextsEquivalent(@NotNull JSEvaluationResultContext obj1, @NotNull JSEvaluationResultContext obj2) {
      return obj1.wasPrototypeReferenced() == obj2.wasPrototypeReferenced() &&
             obj1.isTypeGuessed() == obj2.isTypeGuessed() &&
             obj1.getJSElementsToApply().equals(obj2.getJSElementsToApply()) &&
             obj1.getJSModule() == obj2.getJSModule();
    }
  }

  /**
   * The nested class's private constructor is reachable here because the class sits inside this
   * interface; copyFrom returns this shared instance for every data-free context.
   */
  JSEvaluationResultContext EMPTY = new JSEvaluationResultContextImpl(Collections.emptyList(), false, false, null);
}
