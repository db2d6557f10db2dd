// Stand-in for the JavaScript plug-in's JSStringLiteralTypeImpl: a string literal's type; widened to string unless
// declared as a type (a literal expression's own type is widened too).
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;

public class JSStringLiteralTypeImpl extends JSStringType {
  private final String myLiteral;

  public JSStringLiteralTypeImpl(String literal, JSTypeSource source) {
    super(true, source, JSContext.INSTANCE);
    myLiteral = literal;
  }

  @Override
  public JSType copyWithSource(JSTypeSource source) {
    return new JSStringLiteralTypeImpl(myLiteral, source);
  }

  @Override
  public String getTypeText(TypeTextFormat format) {
    return mySource.isExplicitlyDeclared() && !(mySource.getSourceElement() instanceof JSLiteralExpression) ? '"' + myLiteral + '"' : "string";
  }
}
