// Stand-in for the JavaScript plug-in's TypeScriptImportHandler: how TypeScript resolves imported names.
package com.intellij.lang.javascript.ecmascript6;

public class TypeScriptImportHandler {
  private static final TypeScriptImportHandler INSTANCE = new TypeScriptImportHandler();

  public static TypeScriptImportHandler getInstance() {
    return INSTANCE;
  }
}
