// Stand-in for the JavaScript plug-in's JSExpression.
package com.intellij.lang.javascript.psi;

public interface JSExpression extends JSElement {
}
