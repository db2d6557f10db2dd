// Stand-in for the JavaScript plug-in's JSPropertyImpl: `name: value`, or a shorthand `name`.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

public class JSPropertyImpl extends JSElementImpl implements JSProperty {
  public JSPropertyImpl(ASTNode node) {
    super(node);
  }

  /** The name, unquoted when it is written as a string. */
  @Override
  public String getName() {
    PsiElement first = getFirstChild();
    return first == null ? null : StringUtil.unquoteString(first.getText());
  }

  @Override
  public JSExpression getValue() {
    PsiElement last = getLastChild();
    return last instanceof JSExpression && last != getFirstChild() ? (JSExpression)last : null;
  }
}
