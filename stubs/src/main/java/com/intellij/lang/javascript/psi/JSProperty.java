// Stand-in for the JavaScript plug-in's JSProperty: a property of an object literal.
package com.intellij.lang.javascript.psi;

public interface JSProperty extends JSPsiElementBase {
  JSExpression getValue();

  /** The declared type (of a property in a type); null in an object literal. */
  default JSType getType() {
    return null;
  }

  default JSFunction tryGetFunctionInitializer() {
    return this instanceof JSFunction ? (JSFunction)this : getValue() instanceof JSFunction ? (JSFunction)getValue() : null;
  }

  default JSObjectLiteralExpression getObjectLiteralExpressionInitializer() {
    return getValue() instanceof JSObjectLiteralExpression ? (JSObjectLiteralExpression)getValue() : null;
  }

  default String getInitializerReference() {
    return getValue() instanceof JSReferenceExpression ? getValue().getText() : null;
  }
}
