// Stand-in for the JavaScript plug-in's JSObjectLiteralExpression.
package com.intellij.lang.javascript.psi;

public interface JSObjectLiteralExpression extends JSExpression {
  JSProperty[] getProperties();

  default JSProperty findProperty(String name) {
    for (JSProperty property : getProperties()) {
      if (name != null && name.equals(property.getName())) return property;
    }
    return null;
  }

  /** Types the literal is documented to extend: none are read here. */
  default String[] getExtendedTypes() {
    return new String[0];
  }
}
