// Stand-in for the JavaScript plug-in's JSDefinitionExpression: the target of an assignment.
package com.intellij.lang.javascript.psi;

public interface JSDefinitionExpression extends JSExpression {
  JSExpression getExpression();

  /** The value assigned to the target. */
  JSExpression getInitializer();
}
