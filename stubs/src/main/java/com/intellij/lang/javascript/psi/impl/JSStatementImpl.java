// Stand-in for the JavaScript plug-in's JSStatementImpl: a statement no job looks into.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSStatement;

public class JSStatementImpl extends JSElementImpl implements JSStatement {
  public JSStatementImpl(ASTNode node) {
    super(node);
  }
}
