// Stand-in for the JavaScript plug-in's JSDefinitionExpressionImpl.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;

public class JSDefinitionExpressionImpl extends JSExpressionImpl implements JSDefinitionExpression {
  public JSDefinitionExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public JSExpression getExpression() {
    return findExpression();
  }

  @Override
  public JSExpression getInitializer() {
    return getParent() instanceof JSAssignmentExpression ? ((JSAssignmentExpression)getParent()).getROperand() : null;
  }
}
