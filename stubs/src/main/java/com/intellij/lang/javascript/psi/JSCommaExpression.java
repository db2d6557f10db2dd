// Stand-in for the JavaScript plug-in's JSCommaExpression.
package com.intellij.lang.javascript.psi;

public interface JSCommaExpression extends JSBinaryExpression {
}
