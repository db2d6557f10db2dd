// Stand-in for the JavaScript plug-in's JSLiteralExpressionImpl.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

public class JSLiteralExpressionImpl extends JSExpressionImpl implements JSLiteralExpression {
  public JSLiteralExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public boolean isQuotedLiteral() {
    return getText().startsWith("\"") || getText().startsWith("'");
  }

  /** A string naming a module, in an import's from clause or as require()'s argument, refers to the module's file. */
  @Override
  public PsiReference[] getReferences() {
    PsiElement parent = getParent();
    boolean module = parent instanceof ES6FromClause ||
                     parent instanceof JSArgumentList && parent.getParent() instanceof JSCallExpression && ((JSCallExpression)parent.getParent()).isRequireCall();
    return module && isQuotedLiteral() ? new PsiReference[]{new JSModuleBaseReference(this)} : PsiReference.EMPTY_ARRAY;
  }
}
