// Stand-in for the JavaScript plug-in's JSVariableStub (no stubs are built here: trees are parsed).
package com.intellij.lang.javascript.psi.stubs;

public interface JSVariableStub<T> {
  boolean isConst();
}
