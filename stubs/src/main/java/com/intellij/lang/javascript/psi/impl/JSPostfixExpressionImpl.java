// Stand-in for the JavaScript plug-in's JSPostfixExpressionImpl.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSPostfixExpression;
import com.intellij.psi.tree.IElementType;

public class JSPostfixExpressionImpl extends JSExpressionImpl implements JSPostfixExpression {
  public JSPostfixExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public JSExpression getExpression() {
    return findExpression();
  }

  @Override
  public IElementType getOperationSign() {
    return findOperationSign();
  }
}
