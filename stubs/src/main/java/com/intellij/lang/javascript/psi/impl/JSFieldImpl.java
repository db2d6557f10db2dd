// Stand-in for the JavaScript plug-in's field of a class: `name = initializer;`.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSField;

public class JSFieldImpl extends JSVariableImpl implements JSField {
  public JSFieldImpl(ASTNode node) {
    super(node);
  }
}
