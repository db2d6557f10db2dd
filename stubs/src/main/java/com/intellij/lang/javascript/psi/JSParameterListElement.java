// Stand-in for the JavaScript plug-in's JSParameterListElement: an entry of a parameter list.
package com.intellij.lang.javascript.psi;

public interface JSParameterListElement extends JSElement {
  JSParameterTypeDecorator getTypeDecorator();
}
