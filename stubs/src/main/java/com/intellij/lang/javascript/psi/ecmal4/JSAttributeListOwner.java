// Stand-in for the JavaScript plug-in's JSAttributeListOwner: a declaration that may have modifiers.
package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.impl.JSAttributeListImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.util.PsiTreeUtil;

public interface JSAttributeListOwner extends JSElement {
  /** The modifiers, an empty list when none are written. */
  default JSAttributeList getAttributeList() {
    JSAttributeList list = PsiTreeUtil.getChildOfType(this, JSAttributeList.class);
    // Gives an empty list when none is written; the plug-in's gives null.
    return list != null ? list : new JSAttributeListImpl(TreeElement.composite(JSElementTypes.ATTRIBUTE_LIST));
  }
}
