// Stand-in for the JavaScript plug-in's JSArrayLiteralExpression.
package com.intellij.lang.javascript.psi;

public interface JSArrayLiteralExpression extends JSExpression {
  JSExpression[] getExpressions();
}
