// Stand-in for the JavaScript plug-in's JSQualifiedNamedElement: a declaration with a qualified name.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;

public interface JSQualifiedNamedElement extends JSNamedElement {
  default String getQualifiedName() {
    return JSPsiImplUtils.buildQualifiedNameFromNamespaceAndName(this);
  }

  default JSQualifiedName getNamespace() {
    return JSPsiImplUtils.getNamespace(this);
  }

  /**
   * Fixed at true in this stub; in the JavaScript plug-in each implementing declaration works this
   * out for itself.
   */
  default boolean isNamespaceExplicitlyDeclared() {
    return true;
  }
}
