// Stand-in for the JavaScript plug-in's JSQualifiedName: a dotted name.
package com.intellij.lang.javascript.psi;

public interface JSQualifiedName {
  String getName();

  String getQualifiedName();
}
