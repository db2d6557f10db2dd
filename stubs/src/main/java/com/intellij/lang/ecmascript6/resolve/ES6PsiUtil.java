// Stand-in for the JavaScript plug-in's ES6PsiUtil: module exports.
package com.intellij.lang.ecmascript6.resolve;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.psi.util.PsiTreeUtil;

public class ES6PsiUtil {
  /** The `export default` statement of the file. */
  public static JSElement findDefaultExport(JSFile file, String name) {
    return PsiTreeUtil.getChildOfType(file, ES6ExportDefaultAssignment.class);
  }
}
