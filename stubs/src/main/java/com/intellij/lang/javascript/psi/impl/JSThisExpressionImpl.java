// Stand-in for the JavaScript plug-in's JSThisExpressionImpl.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSThisExpression;

public class JSThisExpressionImpl extends JSExpressionImpl implements JSThisExpression {
  public JSThisExpressionImpl(ASTNode node) {
    super(node);
  }
}
