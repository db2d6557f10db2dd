// Stand-in for the JavaScript plug-in's JSUtils (only the members the parts call).
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;

public class JSUtils {
  /** The class declaring the member, or null for an element outside a class. */
  public static JSClass getMemberContainingClass(PsiElement element) {
    for (PsiElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof JSClass) return (JSClass)parent;
    }
    return null;
  }

  public static boolean isJavaScriptFile(VirtualFile file) {
    return file.getFileType() == JavaScriptFileType.INSTANCE;
  }

  /** The name a chain of calls and member accesses starts from: a for a.b().c. */
  public static JSReferenceExpression findRefExprThatStartCallChaining(JSReferenceExpression reference) {
    PsiElement e = reference;
    while (true) {
      PsiElement next = e instanceof JSReferenceExpression ? ((JSReferenceExpression)e).getQualifier() : e instanceof JSCallExpression ? ((JSCallExpression)e).getMethodExpression() : null;
      if (!(next instanceof JSReferenceExpression || next instanceof JSCallExpression)) return e instanceof JSReferenceExpression ? (JSReferenceExpression)e : reference;
      e = next;
    }
  }
}
