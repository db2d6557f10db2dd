// Stand-in for the JavaScript plug-in's JSFunctionImpl: a function declaration or method, the scope of its parameters and
// of the var declarations in its body.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import javax.swing.Icon;

public class JSFunctionImpl extends JSElementImpl implements JSFunction {
  public JSFunctionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public JSParameterList getParameterList() {
    return findChildByClass(JSParameterList.class);
  }

  @Override
  public JSParameter[] getParameters() {
    JSParameterList list = getParameterList();
    return list == null ? new JSParameter[0] : list.getParameters();
  }

  @Override
  public JSParameter[] getParameterVariables() {
    return getParameters();
  }

  @Override
  public JSSourceElement[] getBody() {
    JSBlockStatement body = findChildByClass(JSBlockStatement.class);
    return body == null ? new JSSourceElement[0] : new JSSourceElement[]{body};
  }

  @Override
  public boolean isConstructor() {
    return getNode().findChildByType(JSTokenTypes.CONSTRUCTOR_KEYWORD) != null;
  }

  @Override
  public boolean isGetProperty() {
    return getNode().findChildByType(JSTokenTypes.GET_KEYWORD) != null;
  }

  @Override
  public boolean isSetProperty() {
    return getNode().findChildByType(JSTokenTypes.SET_KEYWORD) != null;
  }

  /** The parameters, the name of a named function expression, and the var declarations of the body. */
  @Override
  public boolean processDeclarations(PsiScopeProcessor processor, ResolveState state, PsiElement lastParent, PsiElement place) {
    for (JSParameter parameter : getParameters()) {
      if (!processor.execute(parameter, state)) return false;
    }
    if (this instanceof JSFunctionExpression && getName() != null && !processor.execute(this, state)) return false;
    JSBlockStatement body = findChildByClass(JSBlockStatement.class);
    return body == null || processVarDeclarations(body, processor, state);
  }

  public static JSType getReturnTypeInContext(JSFunction function, JSReferenceExpression place) {
    return function.getReturnType();
  }

  /** Icons are blank here. */
  public static Icon getFunctionIcon(JSFunction function, int flags) {
    return null;
  }
}
