// Stand-in for the JavaScript plug-in's JSCallExpressionImpl.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;

public class JSCallExpressionImpl extends JSExpressionImpl implements JSCallExpression {
  public JSCallExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public JSExpression getMethodExpression() {
    return findExpression();
  }

  @Override
  public JSArgumentList getArgumentList() {
    return findChildByClass(JSArgumentList.class);
  }

  @Override
  public JSExpression[] getArguments() {
    JSArgumentList list = getArgumentList();
    return list == null ? new JSExpression[0] : list.getArguments();
  }
}
