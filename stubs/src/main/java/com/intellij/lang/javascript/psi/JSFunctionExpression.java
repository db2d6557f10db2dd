// Stand-in for the JavaScript plug-in's JSFunctionExpression: a function expression or arrow function.
package com.intellij.lang.javascript.psi;

public interface JSFunctionExpression extends JSFunction, JSExpression {
}
