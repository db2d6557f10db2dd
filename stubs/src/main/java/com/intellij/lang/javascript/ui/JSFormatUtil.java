// Stand-in for the JavaScript plug-in's presentation of functions: name(parameters).
package com.intellij.lang.javascript.ui;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterList;

public class JSFormatUtil {
  /**
   * Ignores both option masks, unlike the plug-in.
   */
  public static String formatMethod(JSFunction function, int options, int parameterOptions) {
    JSParameterList parameters = function.getParameterList();
    return function.getName() + (parameters == null ? "()" : parameters.getText());
  }
}
