// Stand-in for the JavaScript plug-in's JSTypeGuardChecker: type guards are not narrowed here, so it is never
// available and a type stays as declared.
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;

public class JSTypeGuardChecker {
  private final JSType myType;

  public JSTypeGuardChecker(JSReferenceExpression expression, JSType type, String name) {
    myType = type;
  }

  public static boolean isAvailable(JSReferenceExpression expression, JSType type) {
    return false;
  }

  public JSType getNarrowedType() {
    return myType;
  }
}
