// Stand-in for the JavaScript plug-in's TypeScriptModuleImpl.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.psi.PsiElement;

public class TypeScriptModuleImpl extends JSStatementImpl implements TypeScriptModule {
  public TypeScriptModuleImpl(ASTNode node) {
    super(node);
  }

  /** The identifier, or the quoted module name as written. */
  @Override
  public String getName() {
    PsiElement name = getNameIdentifier();
    if (name == null) name = findChildByClass(JSLiteralExpression.class);
    return name == null ? null : name.getText();
  }

  @Override
  public boolean isInternal() {
    return getNameIdentifier() != null;
  }
}
