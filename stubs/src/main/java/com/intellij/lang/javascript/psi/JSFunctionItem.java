// Stand-in for the JavaScript plug-in's JSFunctionItem: something callable with parameters and a return type.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;

public interface JSFunctionItem extends JSPsiElementBase {
  JSParameterItem[] getParameters();

  /** The declared return type, else the common type of the returned expressions. */
  default JSType getReturnType() {
    return JSPsiImplUtils.getReturnType(this);
  }
}
