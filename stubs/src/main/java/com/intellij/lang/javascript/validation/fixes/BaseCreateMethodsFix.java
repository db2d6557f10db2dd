// Stand-in for the JavaScript plug-in's method-creating fixes: a method goes into a class body.
package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;

public class BaseCreateMethodsFix {
  /** A copy of the method after the anchor, or before the class's closing brace for a null anchor; returns the copy. */
  public static PsiElement addMethodToClassWithoutAnchor(JSClass aClass, JSLanguageDialect dialect, JSFunction method,
                                                         PsiElement anchor) {
    return anchor != null ? aClass.addAfter(method, anchor) : aClass.addBefore(method, aClass.getLastChild());
  }
}
