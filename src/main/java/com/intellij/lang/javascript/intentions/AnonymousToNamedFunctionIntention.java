/*
 * Finds the unnamed function expression around an element, but only when the element is not inside
 * its body block.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

/**
 * Finds the anonymous function the caret is on.
 */
public class AnonymousToNamedFunctionIntention {
  /**
   * The function expression without a name whose head (keyword and parameters, not the body) holds the element; null
   * when there is none.
   */
  public static JSFunctionExpression getWrappingAnonymousFunction(PsiElement element) {
    JSFunctionExpression function = PsiTreeUtil.getParentOfType(element, JSFunctionExpression.class, false);
    if (function == null || function.getName() != null) return null;
    JSBlockStatement body = PsiTreeUtil.getChildOfType(function, JSBlockStatement.class);
    // Example: in x = function(a) { return a; }, the caret on the keyword or the parameter gets
    // the function, and the caret on return gets null because the body is its ancestor.
    return body != null && PsiTreeUtil.isAncestor(body, element, false) ? null : function;
  }
}
