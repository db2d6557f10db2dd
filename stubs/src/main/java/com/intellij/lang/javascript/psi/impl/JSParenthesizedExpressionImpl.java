// Stand-in for the JavaScript plug-in's JSParenthesizedExpressionImpl.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSParenthesizedExpression;

public class JSParenthesizedExpressionImpl extends JSExpressionImpl implements JSParenthesizedExpression {
  public JSParenthesizedExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public JSExpression getInnerExpression() {
    return findExpression();
  }
}
