// Stand-in for the JavaScript plug-in's JSParameter.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;

/**
 * Explicitly declared exactly when a written type is found.
 */
public interface JSParameter extends JSVariable, JSParameterItem, JSParameterListElement, JSParameterTypeDecorator {

  @Override
  default JSType getType() {
    return TypeScriptTypeParser.getDeclaredType(this);
  }

  @Override
  default JSParameterTypeDecorator getTypeDecorator() {
    return this;
  }

  @Override
  default boolean isExplicitlyDeclared() {
    return getType() != null;
  }

  default boolean isRest() {
    return getFirstChild() != null && getFirstChild().textMatches("...");
  }

  default JSFunction getDeclaringFunction() {
    return getParent() == null ? null : (JSFunction)getParent().getParent();
  }
}
