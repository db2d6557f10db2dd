// Stand-in for the host IDE's PsiScopeProcessor: receives the declarations of the scopes walked.
package com.intellij.psi.scope;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.openapi.util.Key;

public interface PsiScopeProcessor {
  /** False stops the walk. */
  boolean execute(PsiElement element, ResolveState state);

  interface Event {
  }

  default <T> T getHint(Key<T> hintKey) {
    return null;
  }

  default void handleEvent(Event event, Object associated) {
  }
}
