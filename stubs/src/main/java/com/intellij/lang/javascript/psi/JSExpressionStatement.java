// Stand-in for the JavaScript plug-in's JSExpressionStatement.
package com.intellij.lang.javascript.psi;

public interface JSExpressionStatement extends JSStatement {
  JSExpression getExpression();
}
