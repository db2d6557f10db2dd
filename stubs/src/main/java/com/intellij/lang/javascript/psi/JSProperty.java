// Stand-in for the JavaScript plug-in's JSProperty: a property of an object literal.
package com.intellij.lang.javascript.psi;

public interface JSProperty extends JSNamedElement {
  JSExpression getValue();
}
