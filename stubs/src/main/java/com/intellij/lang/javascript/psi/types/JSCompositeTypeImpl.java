// Stand-in for the JavaScript plug-in's JSCompositeTypeImpl: a union of types.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class JSCompositeTypeImpl extends JSTypeBaseImpl {
  private final List<JSType> myTypes;

  public JSCompositeTypeImpl(JSTypeSource source, List<JSType> types) {
    super(source);
    myTypes = types;
  }

  public List<JSType> getTypes() {
    return myTypes;
  }

  @Override
  public JSType copyWithSource(JSTypeSource source) {
    return new JSCompositeTypeImpl(source, myTypes);
  }

  @Override
  public JSType mapChildren(Function<JSType, JSType> mapping) {
    List<JSType> types = new ArrayList<>();
    for (JSType type : myTypes) types.add(mapping.apply(type));
    return new JSCompositeTypeImpl(mySource, types);
  }

  @Override
  public boolean isDirectlyAssignableType(JSType type, ProcessingContext context) {
    if (type instanceof JSCompositeTypeImpl) return super.isDirectlyAssignableType(type, context);
    for (JSType option : myTypes) {
      if (option.isDirectlyAssignableType(type, context)) return true;
    }
    return false;
  }

  @Override
  public String getTypeText(TypeTextFormat format) {
    StringBuilder text = new StringBuilder();
    for (JSType type : myTypes) text.append(text.length() > 0 ? "|" : "").append(type.getTypeText(format));
    return text.toString();
  }
}
