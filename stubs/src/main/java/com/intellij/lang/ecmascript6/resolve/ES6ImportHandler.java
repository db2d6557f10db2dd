// Stand-in for the JavaScript plug-in's ES6ImportHandler: ES6 imports and exports.
package com.intellij.lang.ecmascript6.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class ES6ImportHandler {
  /** Declared with export, or in an exported declaration. */
  public static boolean isExported(PsiElement element) {
    for (PsiElement e = element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
      PsiElement first = e.getFirstChild();
      if (first != null && first.textMatches("export")) return true;
    }
    return false;
  }
}
