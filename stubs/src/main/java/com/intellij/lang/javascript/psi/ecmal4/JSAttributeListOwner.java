// Stand-in for the JavaScript plug-in's JSAttributeListOwner: a declaration that may have modifiers.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.util.PsiTreeUtil;

public interface JSAttributeListOwner extends JSElement {
  /** The modifiers, or null when none are written. */
  default JSAttributeList getAttributeList() {
    return PsiTreeUtil.getChildOfType(this, JSAttributeList.class);
  }
}
