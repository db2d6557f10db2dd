// Stand-in for the JavaScript plug-in's DialectDetector: a file's dialect, told by its name.
package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Set;

public class DialectDetector {
  public static final Set<FileType> JAVASCRIPT_FILE_TYPES = Set.of(JavaScriptFileType.INSTANCE);

  private static String fileName(PsiElement element) {
    PsiFile file = element == null ? null : element.getContainingFile();
    return file == null ? "" : file.getName();
  }

  public static boolean isTypeScript(PsiElement element) {
    return fileName(element).matches(".*\\.[mc]?tsx?");
  }

  /** JavaScript proper: not TypeScript. */
  public static boolean isJavaScript(PsiElement element) {
    return !isTypeScript(element);
  }

  public static boolean isJSX(PsiElement element) {
    return fileName(element).matches(".*\\.[jt]sx");
  }

  public static DialectOptionHolder dialectOfElement(PsiElement element) {
    return element == null ? null : dialectOfFile(element.getContainingFile());
  }

  public static DialectOptionHolder dialectOfFile(PsiFile file) {
    // Only TS or JS, chosen by file name; the IDE's holder also tells other dialects apart.
    return file == null ? null : isTypeScript(file) ? DialectOptionHolder.TS : DialectOptionHolder.JS;
  }

  /** Both dialects here are ECMAScript 6 or later. */
  public static boolean isES6(PsiElement element) {
    return element != null;
  }
}
