// Stand-in for the JavaScript plug-in's TypeScriptModuleAccessibilityChecker: which declarations a module may export and
// whether one is reachable from a place.
package com.intellij.lang.javascript.psi.resolve.accessibility;

import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.psi.PsiElement;

public class TypeScriptModuleAccessibilityChecker {
  public static final TypeScriptModuleAccessibilityChecker INSTANCE = new TypeScriptModuleAccessibilityChecker();

  /** A named declaration that can carry `export`: not a parameter or a function expression. */
  public static boolean checkElementCanBeExported(PsiElement element) {
    return element instanceof JSQualifiedNamedElement && !(element instanceof JSParameter) && !(element instanceof JSFunctionExpression);
  }

  /** Why the element cannot be used at the place, or null: declarations of module level are always reachable here. */
  public String check(PsiElement place, PsiElement element) {
    return null;
  }
}
