// Stand-in for the JavaScript plug-in's JSVariable.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;

public interface JSVariable extends JSQualifiedNamedElement, JSAttributeListOwner {
  JSVariable[] EMPTY_ARRAY = new JSVariable[0];

  JSExpression getInitializer();
}
