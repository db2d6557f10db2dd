// Stand-in for the JavaScript plug-in's JSArrayTypeImpl: an array of a component type.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.ProcessingContext;

import java.util.function.Function;

public class JSArrayTypeImpl extends JSTypeBaseImpl {
  private final JSType myType;

  public JSArrayTypeImpl(JSType type, JSTypeSource source) {
    super(source);
    myType = type;
  }

  public JSType getType() {
    return myType;
  }

  @Override
  public JSType copyWithSource(JSTypeSource source) {
    return new JSArrayTypeImpl(myType, source);
  }

  @Override
  public JSType mapChildren(Function<JSType, JSType> mapping) {
    return new JSArrayTypeImpl(myType == null ? null : mapping.apply(myType), mySource);
  }

  @Override
  public boolean isDirectlyAssignableType(JSType type, ProcessingContext context) {
    if (!(type instanceof JSArrayTypeImpl) || myType == null) return super.isDirectlyAssignableType(type, context);
    return myType.isDirectlyAssignableType(((JSArrayTypeImpl)type).myType, context);
  }

  @Override
  public String getTypeText(TypeTextFormat format) {
    if (myType == null) return "any[]";
    String component = myType.getTypeText(format);
    return (myType instanceof JSCompositeTypeImpl || myType instanceof JSFunctionTypeImpl ? "(" + component + ")" : component) + "[]";
  }
}
