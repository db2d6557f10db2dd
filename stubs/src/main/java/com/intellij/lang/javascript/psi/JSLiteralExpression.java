// Stand-in for the JavaScript plug-in's JSLiteralExpression.
package com.intellij.lang.javascript.psi;

public interface JSLiteralExpression extends JSExpression {
  boolean isQuotedLiteral();
}
