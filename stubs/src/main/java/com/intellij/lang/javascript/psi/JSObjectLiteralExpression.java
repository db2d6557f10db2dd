// Stand-in for the JavaScript plug-in's JSObjectLiteralExpression.
package com.intellij.lang.javascript.psi;

public interface JSObjectLiteralExpression extends JSExpression {
  JSProperty[] getProperties();
}
