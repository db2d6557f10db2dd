// Stand-in for the JavaScript plug-in's JSParameterTypeDecorator: the declared type of a parameter.
package com.intellij.lang.javascript.psi;

public interface JSParameterTypeDecorator {
  JSType getType();

  boolean isExplicitlyDeclared();
}
