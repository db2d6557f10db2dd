// Stand-in for the JavaScript plug-in's JSTypeofTypeImpl: the type of an expression, evaluated when asked for.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;

public class JSTypeofTypeImpl extends JSTypeBaseImpl {
  private final JSExpression myExpression;

  public JSTypeofTypeImpl(JSExpression expression, JSTypeSource source) {
    super(source);
    myExpression = expression;
  }

  public JSType evaluateType() {
    JSType type = myExpression == null ? null : JSResolveUtil.getExpressionJSType(myExpression);
    return type == null ? new JSAnyType(mySource) : type;
  }

  @Override
  public JSType substitute() {
    return evaluateType();
  }

  @Override
  public JSType copyWithSource(JSTypeSource source) {
    return new JSTypeofTypeImpl(myExpression, source);
  }

  @Override
  public String getTypeText(TypeTextFormat format) {
    return "typeof " + (myExpression == null ? "" : myExpression.getText());
  }
}
