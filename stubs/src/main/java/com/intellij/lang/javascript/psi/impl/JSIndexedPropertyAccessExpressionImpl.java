// Stand-in for the JavaScript plug-in's JSIndexedPropertyAccessExpressionImpl: a[i].
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSIndexedPropertyAccessExpression;

public class JSIndexedPropertyAccessExpressionImpl extends JSExpressionImpl implements JSIndexedPropertyAccessExpression {
  public JSIndexedPropertyAccessExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public JSExpression getQualifier() {
    return findExpression();
  }

  @Override
  public JSExpression getIndexExpression() {
    return findSecondExpression();
  }
}
