// Stand-in for the JavaScript plug-in's JSConditionalExpressionImpl.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

public class JSConditionalExpressionImpl extends JSExpressionImpl implements JSConditionalExpression {
  public JSConditionalExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public JSExpression getThen() {
    List<JSExpression> parts = PsiTreeUtil.getChildrenOfTypeAsList(this, JSExpression.class);
    return parts.size() == 3 ? parts.get(1) : null;
  }

  @Override
  public JSExpression getElse() {
    return findSecondExpression();
  }
}
