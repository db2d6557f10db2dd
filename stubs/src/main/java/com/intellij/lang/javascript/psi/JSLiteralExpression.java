// Stand-in for the JavaScript plug-in's JSLiteralExpression.
package com.intellij.lang.javascript.psi;

public interface JSLiteralExpression extends JSExpression {
  boolean isQuotedLiteral();

  /** A string's text without its quotes, else the literal as written. */
  Object getValue();
}
