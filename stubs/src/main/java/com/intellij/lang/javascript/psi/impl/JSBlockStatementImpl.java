// Stand-in for the JavaScript plug-in's JSBlockStatementImpl: a block, the scope of its let, const and functions.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

public class JSBlockStatementImpl extends JSStatementImpl implements JSBlockStatement {
  public JSBlockStatementImpl(ASTNode node) {
    super(node);
  }

  @Override
  public boolean processDeclarations(PsiScopeProcessor processor, ResolveState state, PsiElement lastParent, PsiElement place) {
    return processLexicalDeclarations(this, processor, state);
  }
}
