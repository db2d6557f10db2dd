// Stand-in for the JavaScript plug-in's code style settings, at their defaults: double quotes, semicolons, no spaces
// inside import braces.
package com.intellij.lang.javascript.formatter;

import com.intellij.psi.PsiElement;

public class JSCodeStyleSettings {
  public boolean SPACES_WITHIN_IMPORTS = false;

  /**
   * Fixed values whatever the context; the plug-in reads the project's code style for the context
   * instead.
   */
  public static String getSemicolon(PsiElement context) {
    return ";";
  }

  public static String getQuote(PsiElement context) {
    return "\"";
  }
}
