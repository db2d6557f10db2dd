// Stand-in for the JavaScript plug-in's JSThisExpression.
package com.intellij.lang.javascript.psi;

public interface JSThisExpression extends JSExpression {
}
