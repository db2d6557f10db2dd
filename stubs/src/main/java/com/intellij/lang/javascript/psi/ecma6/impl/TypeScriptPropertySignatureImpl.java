// Stand-in for the JavaScript plug-in's TypeScriptPropertySignatureImpl: a field of an interface or type literal.
package com.intellij.lang.javascript.psi.ecma6.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;

public class TypeScriptPropertySignatureImpl extends TypeScriptFieldImpl implements TypeScriptPropertySignature {
  public TypeScriptPropertySignatureImpl(ASTNode node) {
    super(node);
  }
}
