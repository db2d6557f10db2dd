// Stand-in for the JavaScript plug-in's JSCommaExpressionImpl.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSCommaExpression;

public class JSCommaExpressionImpl extends JSBinaryExpressionImpl implements JSCommaExpression {
  public JSCommaExpressionImpl(ASTNode node) {
    super(node);
  }
}
