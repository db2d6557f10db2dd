// Stand-in for the JavaScript plug-in's base of types: the source, and equality and assignability by type text.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiFile;
import com.intellij.util.ProcessingContext;

import java.util.function.Function;

public abstract class JSTypeBaseImpl implements JSType {
  protected final JSTypeSource mySource;

  protected JSTypeBaseImpl(JSTypeSource source) {
    mySource = source == null ? JSTypeSource.EMPTY : source;
  }

  @Override
  public JSTypeSource getSource() {
    return mySource;
  }

  public PsiFile getScope() {
    return mySource.getScope();
  }

  /** The same type from another source. */
  public abstract JSType copyWithSource(JSTypeSource source);

  /** The type with each type it is made of mapped. */
  public JSType mapChildren(Function<JSType, JSType> mapping) {
    return this;
  }

  @Override
  public boolean isEquivalentTo(JSType type, ProcessingContext context) {
    return type != null && getTypeText(TypeTextFormat.SERIALIZED).equals(type.getTypeText(TypeTextFormat.SERIALIZED));
  }

  /** Any is assignable both ways; a union takes what one of its options takes; otherwise types must match. */
  @Override
  public boolean isDirectlyAssignableType(JSType type, ProcessingContext context) {
    if (type == null || type instanceof JSAnyType || isEquivalentTo(type, context)) return true;
    if (type instanceof JSCompositeTypeImpl) {
      for (JSType option : ((JSCompositeTypeImpl)type).getTypes()) {
        if (!isDirectlyAssignableType(option, context)) return false;
      }
      return true;
    }
    return false;
  }

  @Override
  public String toString() {
    return getTypeText();
  }
}
