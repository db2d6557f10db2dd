// Stand-in for the JavaScript plug-in's TypeScript file type.
package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.FileType;

/**
 * Implements FileType directly; the plug-in's class extends LanguageFileType.
 */
public class TypeScriptFileType implements FileType {
  public static final TypeScriptFileType INSTANCE = new TypeScriptFileType();

  @Override
  public String getName() {
    return "TypeScript";
  }

  @Override
  public String getDefaultExtension() {
    return "ts";
  }

  @Override
  public String toString() {
    return getName();
  }
}
