// Stand-in for the JavaScript plug-in's JSTypeImpl: a type named by a class, interface or namespace.
package com.intellij.lang.javascript.psi.types;

public class JSTypeImpl extends JSNamedType {
  public JSTypeImpl(String name, JSTypeSource source, JSContext context) {
    super(name, source, context);
  }

  /** The static side of a class is a function. */
  public boolean inheritsFunction() {
    return myContext == JSContext.STATIC || "Function".equals(myName);
  }
}
