// Stand-in for the JavaScript plug-in's JSLiteralExpression.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.openapi.util.text.StringUtil;

public interface JSLiteralExpression extends JSExpression {
  boolean isQuotedLiteral();

  default boolean isNumericLiteral() {
    return getNode().getFirstChildNode().getElementType() == JSTokenTypes.NUMERIC_LITERAL;
  }

  /** A string's text, a number as Long or Double, a boolean, or null. */
  default Object getValue() {
    String text = getText();
    if (isQuotedLiteral()) return StringUtil.unquoteString(text);
    if (isNumericLiteral()) return text.matches("\\d+") ? (Object)Long.valueOf(text) : (Object)Double.valueOf(text);
    return text.equals("true") || text.equals("false") ? (Object)Boolean.valueOf(text) : null;
  }
}
