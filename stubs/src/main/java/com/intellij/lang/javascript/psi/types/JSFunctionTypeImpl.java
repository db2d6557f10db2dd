// Stand-in for the JavaScript plug-in's JSFunctionTypeImpl: a function's parameters and return type.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.ProcessingContext;

import java.util.List;
import java.util.function.Function;

public class JSFunctionTypeImpl extends JSTypeBaseImpl {
  private final List<JSParameterTypeDecorator> myParameters;
  private final JSType myReturnType;

  public JSFunctionTypeImpl(JSTypeSource source, List<JSParameterTypeDecorator> parameters, JSType returnType) {
    super(source);
    myParameters = parameters;
    myReturnType = returnType;
  }

  public List<JSParameterTypeDecorator> getParameters() {
    return myParameters;
  }

  public JSType getReturnType() {
    return myReturnType;
  }

  /** The type of `this` the function declares: none here. */
  public JSType getThisType() {
    return null;
  }

  @Override
  public JSType copyWithSource(JSTypeSource source) {
    return new JSFunctionTypeImpl(source, myParameters, myReturnType);
  }

  @Override
  public JSType mapChildren(Function<JSType, JSType> mapping) {
    // Only the return type is mapped here, and parameter types stay as they are, unlike the
    // plug-in, which maps them too.
    return new JSFunctionTypeImpl(mySource, myParameters, myReturnType == null ? null : mapping.apply(myReturnType));
  }

  @Override
  public boolean isDirectlyAssignableType(JSType type, ProcessingContext context) {
    if (!(type instanceof JSFunctionTypeImpl)) return super.isDirectlyAssignableType(type, context);
    // Only return types are compared here; parameters are not, unlike the plug-in, which checks
    // them as well.
    return myReturnType == null || myReturnType.isDirectlyAssignableType(((JSFunctionTypeImpl)type).myReturnType, context);
  }

  @Override
  public String getTypeText(TypeTextFormat format) {
    StringBuilder text = new StringBuilder("(");
    for (JSParameterTypeDecorator parameter : myParameters) {
      JSType type = parameter.getType();
      text.append(text.length() > 1 ? ", " : "").append(type == null ? "any" : type.getTypeText(format));
    }
    return text.append(") => ").append(myReturnType == null ? "any" : myReturnType.getTypeText(format)).toString();
  }
}
