// Stand-in for the JavaScript plug-in's JSSymbolNamespaceImpl.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.types.JSContext;

/**
 * The local argument is not stored.
 */
public class JSSymbolNamespaceImpl extends JSNamespaceImpl implements JSSymbolNamespace {
  public JSSymbolNamespaceImpl(JSQualifiedName name, JSContext context, boolean explicitlyDeclared, boolean local) {
    super(name, context, explicitlyDeclared);
  }
}
