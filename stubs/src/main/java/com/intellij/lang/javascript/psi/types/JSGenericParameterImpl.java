// Stand-in for the JavaScript plug-in's JSGenericParameterImpl: a type parameter (T) not yet bound.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.util.ProcessingContext;

public class JSGenericParameterImpl extends JSTypeBaseImpl {
  private final String myName;
  private final JSType myConstraint;

  public JSGenericParameterImpl(String name, JSTypeSource source) {
    this(name, source, null);
  }

  public JSGenericParameterImpl(String name, JSTypeSource source, JSType constraint) {
    super(source);
    myName = name;
    myConstraint = constraint;
  }

  public JSType getConstraintType() {
    return myConstraint;
  }

  @Override
  public JSType copyWithSource(JSTypeSource source) {
    return new JSGenericParameterImpl(myName, source, myConstraint);
  }

  @Override
  public boolean isDirectlyAssignableType(JSType type, ProcessingContext context) {
    return myConstraint == null || myConstraint.isDirectlyAssignableType(type, context);
  }

  @Override
  public String getTypeText(TypeTextFormat format) {
    return myName;
  }
}
