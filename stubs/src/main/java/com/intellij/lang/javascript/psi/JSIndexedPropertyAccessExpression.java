// Stand-in for the JavaScript plug-in's JSIndexedPropertyAccessExpression: a[i].
package com.intellij.lang.javascript.psi;

public interface JSIndexedPropertyAccessExpression extends JSExpression {
  JSExpression getQualifier();

  JSExpression getIndexExpression();
}
