// Stand-in for the JavaScript plug-in's JSPsiElementBase: a declaration with a namespace, an access type and a static or instance context.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.lang.javascript.psi.types.JSContext;

public interface JSPsiElementBase extends JSQualifiedNamedElement, JSAttributeListOwner {
  default JSAttributeList.AccessType getAccessType() {
    JSAttributeList list = getAttributeList();
    return list == null ? JSAttributeList.AccessType.PACKAGE_LOCAL : list.getAccessType();
  }

  default JSContext getJSContext() {
    return JSPsiImplUtils.getJSContext(this);
  }
}
