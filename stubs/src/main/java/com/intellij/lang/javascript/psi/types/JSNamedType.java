// Stand-in for the JavaScript plug-in's JSNamedType: a type given by a name, the static side or an instance of it.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.lang.javascript.psi.types.primitives.JSIntType;
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType;
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSUintType;
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType;
import com.intellij.psi.PsiElement;

public abstract class JSNamedType extends JSTypeBaseImpl {
  private static final String STATIC_SUFFIX = "#static";
  protected final String myName;
  protected final JSContext myContext;

  protected JSNamedType(String name, JSTypeSource source, JSContext context) {
    super(source);
    myName = name;
    myContext = context;
  }

  /** A primitive's own type for its name, else a named type. */
  public static JSNamedType createType(String name, JSTypeSource source, JSContext context) {
    switch (name) {
      case "number": return new JSNumberType(true, source, context);
      case "int": return new JSIntType(true, source, context);
      case "uint": return new JSUintType(true, source, context);
      case "string": return new JSStringType(true, source, context);
      case "boolean": return new JSBooleanType(true, source, context);
      case "Object": case "object": return new JSObjectType(true, source, context);
      // void gives the undefined type here, unlike the plug-in, which has its own JSVoidType.
      case "undefined": case "void": return new JSUndefinedType(source);
      default: return new JSTypeImpl(name, source, context);
    }
  }

  public static JSNamedType createExplicitlyDeclaredType(String name, PsiElement source) {
    return createType(name, JSTypeSourceFactory.createTypeSource(source, true), JSContext.INSTANCE);
  }

  public static String appendStaticSuffix(String name) {
    return name + STATIC_SUFFIX;
  }

  public String getQualifiedName() {
    return myName;
  }

  public JSContext isStaticOrInstance() {
    return myContext;
  }

  @Override
  public JSType copyWithSource(JSTypeSource source) {
    return createType(myName, source, myContext);
  }

  @Override
  public String getTypeText(TypeTextFormat format) {
    if (myContext != JSContext.STATIC) return myName;
    return format == TypeTextFormat.SERIALIZED ? appendStaticSuffix(myName) : "typeof " + myName;
  }
}
