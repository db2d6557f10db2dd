// Stand-in for the JavaScript plug-in's JSLiteralExpressionImpl.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSLiteralExpression;

public class JSLiteralExpressionImpl extends JSExpressionImpl implements JSLiteralExpression {
  public JSLiteralExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public boolean isQuotedLiteral() {
    return getText().startsWith("\"") || getText().startsWith("'");
  }
}
