// Stand-in for the JavaScript plug-in's documentation helper.
package com.intellij.lang.javascript.documentation;

import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;

public class JSDocumentationUtils {
  /** The doc comment standing right before the element, whitespace between, or first in it (where one was moved in). */
  public static PsiComment findDocComment(PsiElement element) {
    if (element.getFirstChild() instanceof JSDocComment) return (PsiComment)element.getFirstChild();
    PsiElement prev = element.getPrevSibling();
    while (prev instanceof PsiWhiteSpace) prev = prev.getPrevSibling();
    return prev instanceof JSDocComment ? (PsiComment)prev : null;
  }
}
