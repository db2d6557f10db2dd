// Stand-in for the JavaScript plug-in's JSPrefixExpression.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.tree.IElementType;

public interface JSPrefixExpression extends JSExpression {
  JSExpression getExpression();

  IElementType getOperationSign();
}
