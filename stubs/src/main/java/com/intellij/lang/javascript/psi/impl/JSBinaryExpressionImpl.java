// Stand-in for the JavaScript plug-in's JSBinaryExpressionImpl.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.tree.IElementType;

public class JSBinaryExpressionImpl extends JSExpressionImpl implements JSBinaryExpression {
  public JSBinaryExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public JSExpression getLOperand() {
    return findExpression();
  }

  @Override
  public JSExpression getROperand() {
    return findSecondExpression();
  }

  @Override
  public IElementType getOperationSign() {
    return findOperationSign();
  }
}
