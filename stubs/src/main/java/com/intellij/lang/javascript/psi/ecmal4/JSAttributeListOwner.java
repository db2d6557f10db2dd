// Stand-in for the JavaScript plug-in's JSAttributeListOwner: a declaration with modifiers.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.psi.PsiElement;

public interface JSAttributeListOwner extends PsiElement {
  /** The modifiers written before the declaration's name. */
  default JSAttributeList getAttributeList() {
    return JSAttributeList.of(this);
  }
}
