package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.scope.PsiScopeProcessor;

/**
 * A processor of the declarations met walking up from a reference through its scopes.
 */
public interface WalkUpResolveProcessor extends PsiScopeProcessor {
}
