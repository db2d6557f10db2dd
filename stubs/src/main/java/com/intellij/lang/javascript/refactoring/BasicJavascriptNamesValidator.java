// Stand-in for the JavaScript plug-in's BasicJavascriptNamesValidator.
package com.intellij.lang.javascript.refactoring;

public class BasicJavascriptNamesValidator {
  /** A plain identifier. */
  public static boolean isUnqualifiedType(String name) {
    return name.matches("[\\p{L}_$][\\p{L}\\p{N}_$]*");
  }
}
