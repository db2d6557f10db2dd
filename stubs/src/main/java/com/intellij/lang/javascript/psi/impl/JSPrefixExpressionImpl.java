// Stand-in for the JavaScript plug-in's JSPrefixExpressionImpl.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.psi.tree.IElementType;

public class JSPrefixExpressionImpl extends JSExpressionImpl implements JSPrefixExpression {
  public JSPrefixExpressionImpl(ASTNode node) {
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
