// Stand-in for the JavaScript plug-in's JSDestructuringUtil: variables in patterns are not traced into the pattern's
// initializer here, so only a variable's own initializer counts.
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;

import java.util.function.Predicate;

public class JSDestructuringUtil {
  /** The declaration whose initializer gives the variable's value. */
  public static JSInitializerOwner findDestructuringParent(JSVariable variable, JSEvaluateContext context, Predicate<JSInitializerOwner> condition) {
    return condition.test(variable) ? variable : null;
  }
}
