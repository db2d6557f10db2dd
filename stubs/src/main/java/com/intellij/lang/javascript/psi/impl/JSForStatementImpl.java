// Stand-in for the JavaScript plug-in's JSForStatementImpl: the scope of a let or const in its header.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSForStatement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

public class JSForStatementImpl extends JSStatementImpl implements JSForStatement {
  public JSForStatementImpl(ASTNode node) {
    super(node);
  }

  @Override
  public boolean processDeclarations(PsiScopeProcessor processor, ResolveState state, PsiElement lastParent, PsiElement place) {
    return processLexicalDeclarations(this, processor, state);
  }
}
