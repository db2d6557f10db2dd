// Stand-in for the JavaScript plug-in's JSNamespaceImpl.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.openapi.util.UserDataHolderBase;

/**
 * Name, context and declared flag are fixed at construction; withContext copies a namespace under
 * another context, fromNamepath splits a dotted name under UNKNOWN.
 */
public class JSNamespaceImpl extends UserDataHolderBase implements JSNamespace {
  private final JSQualifiedName myName;
  private final JSContext myContext;
  private final boolean myExplicitlyDeclared;

  public JSNamespaceImpl(JSQualifiedName name, JSContext context, boolean explicitlyDeclared) {
    myName = name;
    myContext = context;
    myExplicitlyDeclared = explicitlyDeclared;
  }

  public static JSNamespace withContext(JSNamespace namespace, JSContext context) {
    return new JSNamespaceImpl(namespace.getQualifiedName(), context, namespace.isExplicitlyDeclared());
  }

  public static JSNamespace fromNamepath(String name, boolean explicitlyDeclared) {
    return new JSNamespaceImpl(JSQualifiedNameImpl.fromNamepath(name), JSContext.UNKNOWN, explicitlyDeclared);
  }

  @Override
  public JSQualifiedName getQualifiedName() {
    return myName;
  }

  @Override
  public JSContext getJSContext() {
    return myContext;
  }

  @Override
  public boolean isExplicitlyDeclared() {
    return myExplicitlyDeclared;
  }

  @Override
  public String toString() {
    return myName + " " + myContext;
  }
}
