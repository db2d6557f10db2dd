// Stand-in for the JavaScript plug-in's JSAssignmentExpression.
package com.intellij.lang.javascript.psi;

public interface JSAssignmentExpression extends JSBinaryExpression {
  JSDefinitionExpression getDefinitionExpression();
}
