// Stand-in for the JavaScript plug-in's JSNewExpression: `new X(...)`.
package com.intellij.lang.javascript.psi;

public interface JSNewExpression extends JSCallExpression {
}
