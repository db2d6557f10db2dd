// Stand-in for the JavaScript plug-in's ES6ExportDefaultAssignment.
package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.psi.util.PsiTreeUtil;

public interface ES6ExportDefaultAssignment extends JSExportAssignment {

  default JSExpression getStubSafeExpression() {
    return PsiTreeUtil.getChildOfType(this, JSExpression.class);
  }
}
