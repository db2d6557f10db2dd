// Stand-in for the JavaScript plug-in's JSMixinTypeImpl: a type with another mixed into it (no dialect here makes one).
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

public class JSMixinTypeImpl extends JSTypeBaseImpl {
  private final JSType myBaseType;
  private final JSType myMixedType;

  public JSMixinTypeImpl(JSTypeSource source, JSType baseType, JSType mixedType) {
    super(source);
    myBaseType = baseType;
    myMixedType = mixedType;
  }

  public JSType getBaseType() {
    return myBaseType;
  }

  public JSType getMixedType() {
    return myMixedType;
  }

  @Override
  public JSType copyWithSource(JSTypeSource source) {
    return new JSMixinTypeImpl(source, myBaseType, myMixedType);
  }

  @Override
  public String getTypeText(TypeTextFormat format) {
    return myBaseType.getTypeText(format) + "&" + myMixedType.getTypeText(format);
  }
}
