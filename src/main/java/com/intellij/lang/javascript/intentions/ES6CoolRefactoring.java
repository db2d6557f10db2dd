/*
 * One static check: an element is ES6-capable when its containing file is a JSFile, with no look
 * at any language level.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.psi.PsiElement;

/**
 * A refactoring that writes ES6 syntax, so it is offered only where ES6 is understood.
 */
public interface ES6CoolRefactoring {
  /** JavaScript files are taken as ES6, and TypeScript is a superset of it. */
  static boolean isEs6Compatible(PsiElement element) {
    return element.getContainingFile() instanceof JSFile;
  }
}
