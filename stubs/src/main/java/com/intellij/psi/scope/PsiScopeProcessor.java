// Stand-in for the host IDE's PsiScopeProcessor: receives the declarations of the scopes walked.
package com.intellij.psi.scope;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;

public interface PsiScopeProcessor {
  /** False stops the walk. */
  boolean execute(PsiElement element, ResolveState state);
}
