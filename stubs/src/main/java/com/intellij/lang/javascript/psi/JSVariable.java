// Stand-in for the JavaScript plug-in's JSVariable.
package com.intellij.lang.javascript.psi;

public interface JSVariable extends JSNamedElement {
  JSVariable[] EMPTY_ARRAY = new JSVariable[0];

  JSExpression getInitializer();
}
