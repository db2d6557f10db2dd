// Stand-in for the JavaScript plug-in's TypeScript interface: `interface Name extends Base { members }`.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;

public class TypeScriptInterfaceImpl extends ES6ClassImpl implements TypeScriptInterface {
  public TypeScriptInterfaceImpl(ASTNode node) {
    super(node);
  }

  @Override
  public boolean isInterface() {
    return true;
  }
}
