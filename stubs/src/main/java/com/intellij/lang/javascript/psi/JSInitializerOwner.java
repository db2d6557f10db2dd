// Stand-in for the JavaScript plug-in's JSInitializerOwner: a declaration with an initializer.
package com.intellij.lang.javascript.psi;

public interface JSInitializerOwner extends JSElement {
  JSExpression getInitializer();
}
