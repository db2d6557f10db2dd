// Stand-in for the JavaScript plug-in's JSAmdPsiUtil: AMD modules (no implicit AMD module names are declared here).
package com.intellij.lang.javascript.frameworks.amd;

import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;

public class JSAmdPsiUtil {
  public static boolean isAmdModuleName(JSImplicitElement element) {
    return false;
  }
}
