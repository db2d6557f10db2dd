// Stand-in for the JavaScript plug-in's JSNewExpressionImpl.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSNewExpression;

public class JSNewExpressionImpl extends JSCallExpressionImpl implements JSNewExpression {
  public JSNewExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public boolean isRequireCall() {
    return false;
  }
}
