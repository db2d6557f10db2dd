// Stand-in for the JavaScript plug-in's TypeScript JSX file type.
package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.FileType;

/**
 * Implements FileType directly; the plug-in's class extends LanguageFileType.
 */
public class TypeScriptJSXFileType implements FileType {
  public static final TypeScriptJSXFileType INSTANCE = new TypeScriptJSXFileType();

  @Override
  public String getName() {
    return "TypeScript JSX";
  }

  @Override
  public String getDefaultExtension() {
    return "tsx";
  }

  @Override
  public String toString() {
    return getName();
  }
}
