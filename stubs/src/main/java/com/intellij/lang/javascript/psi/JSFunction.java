// Stand-in for the JavaScript plug-in's JSFunction: a function declaration, expression, arrow function or method.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;

public interface JSFunction extends JSQualifiedNamedElement, JSAttributeListOwner, JSSourceElement {
  JSParameterList getParameterList();

  JSParameter[] getParameters();

  JSParameter[] getParameterVariables();

  /** The block body; empty for an arrow function with an expression body. */
  JSSourceElement[] getBody();

  /** A class's constructor. */
  boolean isConstructor();

  boolean isGetProperty();

  boolean isSetProperty();
}
