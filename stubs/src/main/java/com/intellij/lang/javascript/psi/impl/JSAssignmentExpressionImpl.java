// Stand-in for the JavaScript plug-in's JSAssignmentExpressionImpl.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;

public class JSAssignmentExpressionImpl extends JSBinaryExpressionImpl implements JSAssignmentExpression {
  public JSAssignmentExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public JSDefinitionExpression getDefinitionExpression() {
    return findChildByClass(JSDefinitionExpression.class);
  }
}
