// Stand-in for the JavaScript plug-in's JSParameterItem: a parameter of a function item.
package com.intellij.lang.javascript.psi;

public interface JSParameterItem extends JSElement {
  String getName();

  JSType getType();
}
