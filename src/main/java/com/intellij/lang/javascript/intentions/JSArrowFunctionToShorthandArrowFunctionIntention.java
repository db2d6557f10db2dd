/*
 * A single check on the lone statement of a block body, which accepts only calls, assignments and
 * prefix or postfix operations.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSPostfixExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;

/**
 * Decides whether a block body can become the concise body of an arrow function.
 */
public class JSArrowFunctionToShorthandArrowFunctionIntention {
  /**
   * A statement kept for its effect (a call, an assignment, an increment) reads the same as a concise body; other
   * expressions, a comma expression for one, would not parse back as the body alone.
   */
  public static boolean checkStatement(JSExpressionStatement statement) {
    JSExpression expression = statement.getExpression();
    // Examples: { foo(); }, { a = 1; } and { i++; } pass, while { a, b; } and a bare reference
    // such as { x; } fail.
    return expression instanceof JSCallExpression || expression instanceof JSAssignmentExpression ||
           expression instanceof JSPrefixExpression || expression instanceof JSPostfixExpression;
  }
}
