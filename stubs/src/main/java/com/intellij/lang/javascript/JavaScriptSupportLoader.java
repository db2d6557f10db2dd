// Stand-in for the JavaScript plug-in's JavaScriptSupportLoader: the dialects.
package com.intellij.lang.javascript;

public class JavaScriptSupportLoader {
  public static final JSLanguageDialect ECMA_SCRIPT_6 = new JSLanguageDialect("ECMAScript 6", "js");
  /** ActionScript (ECMAScript 4): no file here is in it. */
  public static final JSLanguageDialect ECMA_SCRIPT_L4 = new JSLanguageDialect("ECMA Script Level 4", "as");
  public static final JSLanguageDialect TYPESCRIPT = new JSLanguageDialect("TypeScript", "ts");
}
