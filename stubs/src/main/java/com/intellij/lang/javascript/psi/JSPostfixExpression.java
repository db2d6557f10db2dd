// Stand-in for the JavaScript plug-in's JSPostfixExpression.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.tree.IElementType;

public interface JSPostfixExpression extends JSExpression {
  JSExpression getExpression();

  IElementType getOperationSign();
}
