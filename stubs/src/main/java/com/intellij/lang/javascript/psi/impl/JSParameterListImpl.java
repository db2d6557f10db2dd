// Stand-in for the JavaScript plug-in's JSParameterListImpl: the parameters of a function with their brackets, if any.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.psi.util.PsiTreeUtil;

public class JSParameterListImpl extends JSElementImpl implements JSParameterList {
  public JSParameterListImpl(ASTNode node) {
    super(node);
  }

  @Override
  public JSParameter[] getParameters() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JSParameter.class).toArray(new JSParameter[0]);
  }

  @Override
  public JSParameter[] getParameterVariables() {
    return getParameters();
  }
}
