// Stand-in for the JavaScript plug-in's JSVariable.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeParser;

public interface JSVariable extends JSPsiElementBase, JSInitializerOwner {
  JSVariable[] EMPTY_ARRAY = new JSVariable[0];

  JSExpression getInitializer();

  /** The declared type; null when none is written. */
  default JSType getType() {
    return TypeScriptTypeParser.getDeclaredType(this);
  }

  default String getTypeString() {
    JSType type = getType();
    return type == null ? null : type.getTypeText();
  }

  default boolean isConst() {
    return getParent() instanceof JSVarStatement && getParent().getNode().findChildByType(JSTokenTypes.CONST_KEYWORD) != null;
  }

  default JSFunctionExpression tryGetFunctionExpressionInitializer() {
    return getInitializer() instanceof JSFunctionExpression ? (JSFunctionExpression)getInitializer() : null;
  }

  /** The initializer's text when it is a literal or a reference. */
  default String getLiteralOrReferenceInitializerText() {
    JSExpression initializer = getInitializer();
    return initializer instanceof JSLiteralExpression || initializer instanceof JSReferenceExpression ? initializer.getText() : null;
  }
}
