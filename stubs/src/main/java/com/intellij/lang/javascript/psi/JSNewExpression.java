// Stand-in for the JavaScript plug-in's JSNewExpression: a call with new.
package com.intellij.lang.javascript.psi;

public interface JSNewExpression extends JSCallExpression {
}
