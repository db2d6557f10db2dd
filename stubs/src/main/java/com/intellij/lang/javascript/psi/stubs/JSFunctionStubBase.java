// Stand-in for the JavaScript plug-in's JSFunctionStubBase (no stubs are built here: trees are parsed).
package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSQualifiedName;

public interface JSFunctionStubBase {
  JSQualifiedName getNamespace();

  boolean isConstructor();
}
