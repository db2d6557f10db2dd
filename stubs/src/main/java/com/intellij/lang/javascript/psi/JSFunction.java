// Stand-in for the JavaScript plug-in's JSFunction: a function declaration, expression, arrow function or method.
package com.intellij.lang.javascript.psi;

public interface JSFunction extends JSFunctionItem, JSSourceElement, JSExecutionScope {
  JSParameterList getParameterList();

  JSParameter[] getParameters();

  JSParameter[] getParameterVariables();

  /** The block body; empty for an arrow function with an expression body. */
  JSSourceElement[] getBody();

  /** A class's constructor. */
  boolean isConstructor();

  boolean isGetProperty();

  boolean isSetProperty();

  JSFunction[] EMPTY_ARRAY = new JSFunction[0];

  enum FunctionKind { SIMPLE, GETTER, SETTER, CONSTRUCTOR }

  default FunctionKind getKind() {
    return isGetProperty() ? FunctionKind.GETTER : isSetProperty() ? FunctionKind.SETTER : isConstructor() ? FunctionKind.CONSTRUCTOR : FunctionKind.SIMPLE;
  }

  /**
   * Always false here, even for function*, which the plug-in reports as a generator.
   */
  default boolean isGenerator() {
    return false;
  }
}
