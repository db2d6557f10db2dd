// Stand-in for the JavaScript plug-in's class helpers.
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;

public class JSClassUtils {
  /** What an ES6 class's constructor is written with, before its parameters. */
  public static String createConstructorSignatureForClass(JSClass aClass, boolean isEcma6) {
    return isEcma6 ? "constructor" : aClass.getName();
  }
}
