// Stand-in for the JavaScript plug-in's JavaScriptSupportLoader: the dialects.
package com.intellij.lang.javascript;

public class JavaScriptSupportLoader {
  public static final JSLanguageDialect ECMA_SCRIPT_6 = new JSLanguageDialect("ECMAScript 6", "js");
  public static final JSLanguageDialect TYPESCRIPT = new JSLanguageDialect("TypeScript", "ts");
}
