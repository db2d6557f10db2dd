// Stand-in for the JavaScript plug-in's JSDefinitionExpression: the target of an assignment, a member of its qualifier.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.index.JSSymbolUtil;

public interface JSDefinitionExpression extends JSExpression, JSPsiElementBase {
  JSExpression getExpression();

  /** The value assigned to the target. */
  JSExpression getInitializer();

  /** No type is written on an assignment's target. */
  default JSType getType() {
    return null;
  }

  default JSFunctionExpression tryGetFunctionExpressionInitializer() {
    return getInitializer() instanceof JSFunctionExpression ? (JSFunctionExpression)getInitializer() : null;
  }

  /** a.b for `a.b = ...`; null when the target is not a plain chain of names. */
  default String getQualifiedName() {
    JSQualifiedName name = getExpression() instanceof JSReferenceExpression ? JSSymbolUtil.getAccurateReferenceName((JSReferenceExpression)getExpression()) : null;
    return name == null ? null : name.getQualifiedName();
  }

  default boolean isNamespaceExplicitlyDeclared() {
    return false;
  }

  default String getInitializerReference() {
    return getInitializer() instanceof JSReferenceExpression ? getInitializer().getText() : null;
  }
}
