// Stand-in for the JavaScript plug-in's JSConditionalExpression: cond ? then : else.
package com.intellij.lang.javascript.psi;

public interface JSConditionalExpression extends JSExpression {
  JSExpression getThen();

  JSExpression getElse();
}
