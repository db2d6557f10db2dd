package com.intellij.lang.typescript.psi;

import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Top-level containers of TypeScript code: a file, or a module (namespace) whose body holds
 * declarations at its own top level.
 */
public class TypeScriptPsiUtil {
  /** The nearest file or module around the element (the element itself left out). */
  @Nullable
  public static PsiElement getTopLevelContainer(@Nullable PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, JSFile.class, TypeScriptModule.class);
  }

  public static boolean isTopLevelContainer(@Nullable PsiElement element) {
    return element instanceof JSFile || element instanceof TypeScriptModule;
  }
}
