// Stand-in for the JavaScript plug-in's JavaScript file type.
package com.intellij.lang.javascript;

import com.intellij.openapi.fileTypes.FileType;

/**
 * Implements FileType directly; the plug-in's class extends LanguageFileType.
 */
public class JavaScriptFileType implements FileType {
  public static final JavaScriptFileType INSTANCE = new JavaScriptFileType();

  @Override
  public String getName() {
    return "JavaScript";
  }

  @Override
  public String getDefaultExtension() {
    return "js";
  }

  @Override
  public String toString() {
    return getName();
  }
}
