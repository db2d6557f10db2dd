// Stand-in for the JavaScript plug-in's JSExpressionStatementImpl.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;

public class JSExpressionStatementImpl extends JSStatementImpl implements JSExpressionStatement {
  public JSExpressionStatementImpl(ASTNode node) {
    super(node);
  }

  @Override
  public JSExpression getExpression() {
    return findExpression();
  }
}
