/*
 * A TypeScript variable element that exists only over a parsed tree: the stub constructor always
 * throws UnsupportedOperationException, and getStub always returns null.
 */
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSVariableImpl;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;

/**
 * A variable or field of a .ts file over its tree (stubs are not built here: trees are parsed).
 */
public class TypeScriptVariableImpl extends JSVariableImpl {
  public TypeScriptVariableImpl(ASTNode node) {
    super(node);
  }

  public TypeScriptVariableImpl(JSVariableStub<JSVariable> stub, JSStubElementType<JSVariableStub<JSVariable>, JSVariable> type) {
    super(null);
    throw new UnsupportedOperationException("No stubs are built here: a variable comes from its tree");
  }

  public JSVariableStub<?> getStub() {
    // Callers that ask for a stub get null and must use the tree.
    return null;
  }
}
