// Stand-in for the JavaScript plug-in's JSGenericTypeImpl: a generic type with its arguments, as Array<number>.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class JSGenericTypeImpl extends JSTypeBaseImpl {
  private final JSType myType;
  private final List<JSType> myArguments;

  public JSGenericTypeImpl(JSTypeSource source, JSType type, List<JSType> arguments) {
    super(source);
    myType = type;
    myArguments = arguments;
  }

  public JSType getType() {
    return myType;
  }

  public List<JSType> getArguments() {
    return myArguments;
  }

  @Override
  public JSType copyWithSource(JSTypeSource source) {
    return new JSGenericTypeImpl(source, myType, myArguments);
  }

  @Override
  public JSType mapChildren(Function<JSType, JSType> mapping) {
    List<JSType> arguments = new ArrayList<>();
    for (JSType argument : myArguments) arguments.add(mapping.apply(argument));
    return new JSGenericTypeImpl(mySource, mapping.apply(myType), arguments);
  }

  @Override
  public boolean isDirectlyAssignableType(JSType type, ProcessingContext context) {
    if (!(type instanceof JSGenericTypeImpl) || ((JSGenericTypeImpl)type).myArguments.size() != myArguments.size() ||
        !myType.isEquivalentTo(((JSGenericTypeImpl)type).myType, context)) {
      return super.isDirectlyAssignableType(type, context);
    }
    for (int i = 0; i < myArguments.size(); i++) {
      if (!myArguments.get(i).isDirectlyAssignableType(((JSGenericTypeImpl)type).myArguments.get(i), context)) return false;
    }
    return true;
  }

  @Override
  public String getTypeText(TypeTextFormat format) {
    StringBuilder text = new StringBuilder(myType.getTypeText(format)).append('<');
    for (int i = 0; i < myArguments.size(); i++) text.append(i > 0 ? ", " : "").append(myArguments.get(i).getTypeText(format));
    return text.append('>').toString();
  }
}
