// Stand-in for the JavaScript plug-in's JSVarStatement: a var, let or const statement, also in a for header.
package com.intellij.lang.javascript.psi;

public interface JSVarStatement extends JSStatement {
  JSVariable[] getVariables();
}
