// Stand-in for the JavaScript plug-in's ES6 class expression: `class {...}` used as a value.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSExpression;

public class ES6ClassExpressionImpl extends ES6ClassImpl implements JSExpression {
  public ES6ClassExpressionImpl(ASTNode node) {
    super(node);
  }
}
