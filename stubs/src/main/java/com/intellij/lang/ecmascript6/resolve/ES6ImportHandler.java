// Stand-in for the JavaScript plug-in's ES6ImportHandler: whether a declaration is exported.
package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.psi.PsiElement;

public class ES6ImportHandler {
  /** Written with `export`, or the declaration of an `export default`. */
  public static boolean isExported(PsiElement element) {
    if (element.getParent() instanceof ES6ExportDefaultAssignment) return true;
    JSAttributeList attributes = element instanceof JSAttributeListOwner ? ((JSAttributeListOwner)element).getAttributeList() : null;
    return attributes != null && attributes.getText().matches("(?s).*\\bexport\\b.*");
  }
}
