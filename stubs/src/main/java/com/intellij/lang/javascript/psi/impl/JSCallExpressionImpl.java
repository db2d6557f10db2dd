// Stand-in for the JavaScript plug-in's JSCallExpressionImpl.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.PsiElementVisitor;

public class JSCallExpressionImpl extends JSExpressionImpl implements JSCallExpression {
  public JSCallExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public JSExpression getMethodExpression() {
    return findExpression();
  }

  @Override
  public JSArgumentList getArgumentList() {
    return findChildByClass(JSArgumentList.class);
  }

  @Override
  public JSExpression[] getArguments() {
    JSArgumentList list = getArgumentList();
    return list == null ? new JSExpression[0] : list.getArguments();
  }

  @Override
  public boolean isRequireCall() {
    JSExpression method = getMethodExpression();
    return method instanceof JSReferenceExpression && ((JSReferenceExpression)method).getQualifier() == null &&
           "require".equals(((JSReferenceExpression)method).getReferenceName()) && getArguments().length == 1;
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) ((JSElementVisitor)visitor).visitJSCallExpression(this);
    else super.accept(visitor);
  }
}
