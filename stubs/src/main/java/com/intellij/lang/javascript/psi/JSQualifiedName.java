// Stand-in for the JavaScript plug-in's JSQualifiedName: a dotted name, as a last component and its parent.
package com.intellij.lang.javascript.psi;

import java.util.List;

public interface JSQualifiedName {
  String getName();

  JSQualifiedName getParent();

  String getQualifiedName();

  List<String> toComponents();
}
