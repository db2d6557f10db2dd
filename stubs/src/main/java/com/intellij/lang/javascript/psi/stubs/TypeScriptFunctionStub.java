// Stand-in for the JavaScript plug-in's TypeScriptFunctionStub (no stubs are built here: trees are parsed).
package com.intellij.lang.javascript.psi.stubs;

public interface TypeScriptFunctionStub extends JSFunctionStubBase {
  boolean isOverloadDeclaration();

  boolean isNamespaceExplicitlyDeclared();

  String getName();

  boolean isGenerator();
}
