// Stand-in for the JavaScript plug-in's JSExpressionImpl: an expression no job looks into.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSExpression;

public class JSExpressionImpl extends JSElementImpl implements JSExpression {
  public JSExpressionImpl(ASTNode node) {
    super(node);
  }
}
