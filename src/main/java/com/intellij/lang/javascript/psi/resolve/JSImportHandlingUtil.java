/*
 * A single static lookup that returns every type name unchanged, whatever the place.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;

/**
 * Type names as they are meant at a place.
 */
public class JSImportHandlingUtil {
  /** Imports keep the names of the types they bring in here, so a written name means itself. */
  public static String resolveTypeName(String name, PsiElement place) {
    return name;
  }
}
