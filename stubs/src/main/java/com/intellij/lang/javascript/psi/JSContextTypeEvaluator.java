// Stand-in for the JavaScript plug-in's JSContextTypeEvaluator: types from the context of an untyped parameter; expected types are not inferred here, so none.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;

public class JSContextTypeEvaluator {
  public static JSType getParameterType(JSParameter parameter, JSEvaluateContext context) {
    return null;
  }
}
