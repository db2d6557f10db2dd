/*
 * Static helpers over TypeScript PSI. They find the file or module that holds an element, spot
 * constructor parameters that also declare fields, and read names from identifier nodes.
 */
package com.intellij.lang.typescript.psi;

import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nullable;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.openapi.util.text.StringUtil;

/**
 * Top-level containers of TypeScript code: a file, or a module (namespace) whose body holds
 * declarations at its own top level.
 */
public class TypeScriptPsiUtil {
  /** The nearest file or module around the element (the element itself left out). */
  @Nullable
  public static PsiElement getTopLevelContainer(@Nullable PsiElement element) {
    // Returns null for a null element. With nested modules the innermost wins: a function in
    // namespace B inside namespace A gets B.
    return PsiTreeUtil.getParentOfType(element, JSFile.class, TypeScriptModule.class);
  }

  public static boolean isTopLevelContainer(@Nullable PsiElement element) {
    return element instanceof JSFile || element instanceof TypeScriptModule;
  }

  /** A constructor parameter declared with an access modifier or readonly: it is also a field. */
  public static boolean isFieldParameter(JSParameter parameter) {
    JSAttributeList list = parameter.getAttributeList();
    // PACKAGE_LOCAL is taken as "no access modifier". So "private x" or "readonly y" gives true,
    // while a plain "z", or a parameter with no attribute list, gives false.
    return list != null && (list.getAccessType() != JSAttributeList.AccessType.PACKAGE_LOCAL || list.hasModifier(JSAttributeList.ModifierType.READONLY));
  }

  /** The name an identifier (or a quoted name) gives. */
  public static String getNameFromIdentifier(ASTNode identifier) {
    // Surrounding quotes are stripped, so 'a', "a" and a all give a.
    return identifier == null ? null : StringUtil.unquoteString(identifier.getText());
  }
}
