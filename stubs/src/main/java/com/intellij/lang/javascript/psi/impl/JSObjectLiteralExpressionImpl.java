// Stand-in for the JavaScript plug-in's JSObjectLiteralExpressionImpl.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.psi.util.PsiTreeUtil;

public class JSObjectLiteralExpressionImpl extends JSExpressionImpl implements JSObjectLiteralExpression {
  public JSObjectLiteralExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public JSProperty[] getProperties() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JSProperty.class).toArray(new JSProperty[0]);
  }
}
