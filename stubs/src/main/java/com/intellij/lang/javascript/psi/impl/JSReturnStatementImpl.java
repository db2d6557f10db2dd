// Stand-in for the JavaScript plug-in's JSReturnStatementImpl.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReturnStatement;

public class JSReturnStatementImpl extends JSStatementImpl implements JSReturnStatement {
  public JSReturnStatementImpl(ASTNode node) {
    super(node);
  }

  @Override
  public JSExpression getExpression() {
    return findExpression();
  }
}
