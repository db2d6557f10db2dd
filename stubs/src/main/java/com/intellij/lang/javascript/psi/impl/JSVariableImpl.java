// Stand-in for the JavaScript plug-in's JSVariableImpl: name, = and initializer.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSVarStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.psi.PsiComment;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

public class JSVariableImpl extends JSElementImpl implements JSVariable {
  public JSVariableImpl(ASTNode node) {
    super(node);
  }

  /** A variable's modifiers are its statement's; a field's or a parameter's its own. */
  @Override
  public JSAttributeList getAttributeList() {
    return getParent() instanceof JSVarStatement ? PsiTreeUtil.getChildOfType(getParent(), JSAttributeList.class) : JSVariable.super.getAttributeList();
  }

  @Override
  public JSExpression getInitializer() {
    ASTNode eq = getNode().findChildByType(JSTokenTypes.EQ);
    for (PsiElement child = eq == null ? null : eq.getPsi(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSExpression) return (JSExpression)child;
    }
    return null;
  }

  /** The only variable takes its statement along; another takes the comma that separates it from its neighbour. */
  @Override
  public void delete() {
    PsiElement parent = getParent();
    if (!(parent instanceof JSVarStatement)) {
      super.delete();
    }
    else if (((JSVarStatement)parent).getVariables().length <= 1) {
      parent.delete();
    }
    else {
      PsiElement next = skipSpaces(getNextSibling(), true);
      PsiElement prev = skipSpaces(getPrevSibling(), false);
      if (isComma(next)) parent.deleteChildRange(this, next.getNextSibling() instanceof PsiWhiteSpace ? next.getNextSibling() : next);
      else if (isComma(prev)) parent.deleteChildRange(prev, this);
      else super.delete();
    }
  }

  private static boolean isComma(PsiElement element) {
    return element != null && element.getNode().getElementType() == JSTokenTypes.COMMA;
  }

  private static PsiElement skipSpaces(PsiElement element, boolean forward) {
    while (element instanceof PsiWhiteSpace || element instanceof PsiComment) {
      element = forward ? element.getNextSibling() : element.getPrevSibling();
    }
    return element;
  }
}
