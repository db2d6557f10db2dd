// Stand-in for the JavaScript plug-in's JSCallExpression.
package com.intellij.lang.javascript.psi;

public interface JSCallExpression extends JSExpression {
  JSExpression getMethodExpression();

  JSArgumentList getArgumentList();

  JSExpression[] getArguments();

  /** `require(...)` with one argument, require not qualified. */
  boolean isRequireCall();
}
