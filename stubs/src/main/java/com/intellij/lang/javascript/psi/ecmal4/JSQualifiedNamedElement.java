// Stand-in for the JavaScript plug-in's JSQualifiedNamedElement: a declaration named within the TypeScript namespaces
// (modules) around it.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.psi.PsiElement;

public interface JSQualifiedNamedElement extends JSNamedElement {
  default String getQualifiedName() {
    JSQualifiedName namespace = getNamespace();
    return namespace == null ? getName() : namespace.getQualifiedName() + "." + getName();
  }

  /** The names of the modules around the element, outermost first; null at the top level of a file. */
  default JSQualifiedName getNamespace() {
    JSQualifiedNameImpl namespace = null;
    for (PsiElement parent = getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof TypeScriptModule) namespace = JSQualifiedNameImpl.prepend(((TypeScriptModule)parent).getName(), namespace);
    }
    return namespace;
  }
}
