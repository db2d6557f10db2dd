// Stand-in for the JavaScript plug-in's PSI helpers.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSFunction;

public class JSPsiImplUtils {
  /** The => of an arrow function; null for any other function. */
  public static ASTNode isArrowFunction(JSFunction function) {
    return function.getNode().findChildByType(JSKinds.kind("EqualsGreaterThanToken"));
  }
}
