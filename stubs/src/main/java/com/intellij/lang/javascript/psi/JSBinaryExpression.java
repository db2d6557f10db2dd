// Stand-in for the JavaScript plug-in's JSBinaryExpression.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.tree.IElementType;

public interface JSBinaryExpression extends JSExpression {
  JSExpression getLOperand();

  JSExpression getROperand();

  IElementType getOperationSign();
}
