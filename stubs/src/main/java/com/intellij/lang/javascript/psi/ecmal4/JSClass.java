// Stand-in for the JavaScript plug-in's JSClass: a class with its members.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSVariable;

public interface JSClass extends JSQualifiedNamedElement, JSAttributeListOwner, JSSourceElement {
  /** The methods, accessors and the constructor, in the order written. */
  JSFunction[] getFunctions();

  JSVariable[] getFields();

  JSFunction getConstructor();

  JSFunction findFunctionByName(String name);

  JSVariable findFieldByName(String name);
}
