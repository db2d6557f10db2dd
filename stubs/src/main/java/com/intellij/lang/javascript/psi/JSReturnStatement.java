// Stand-in for the JavaScript plug-in's JSReturnStatement.
package com.intellij.lang.javascript.psi;

public interface JSReturnStatement extends JSStatement {
  JSExpression getExpression();
}
