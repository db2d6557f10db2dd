// Stand-in for the JavaScript plug-in's DialectDetector: the dialect of an element's file (.ts/.tsx TypeScript, else ECMAScript 6).
package com.intellij.lang.javascript;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class DialectDetector {
  public static DialectOptionHolder dialectOfElement(PsiElement element) {
    return element == null ? null : dialectOfFile(element.getContainingFile());
  }

  public static DialectOptionHolder dialectOfFile(PsiFile file) {
    if (file == null) return null;
    return file.getLanguage() == JavaScriptSupportLoader.TYPESCRIPT ? DialectOptionHolder.TS : DialectOptionHolder.JS;
  }

  public static boolean isTypeScript(PsiElement element) {
    DialectOptionHolder dialect = dialectOfElement(element);
    return dialect != null && dialect.isTypeScript;
  }

  public static boolean isJavaScript(PsiElement element) {
    DialectOptionHolder dialect = dialectOfElement(element);
    return dialect != null && dialect.isJavaScript();
  }

  /** Both dialects here are ECMAScript 6 or later. */
  public static boolean isES6(PsiElement element) {
    return dialectOfElement(element) != null;
  }
}
