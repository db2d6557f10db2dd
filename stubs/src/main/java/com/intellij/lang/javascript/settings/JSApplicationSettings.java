// Stand-in for the JavaScript plug-in's application settings: the auto-import settings at their defaults.
package com.intellij.lang.javascript.settings;

public class JSApplicationSettings {
  private static final JSApplicationSettings INSTANCE = new JSApplicationSettings();

  public static JSApplicationSettings getInstance() {
    return INSTANCE;
  }

  /**
   * Fixed values here; the plug-in reads them from user settings.
   */
  public boolean isShowTypeScriptAutoImport() {
    return true;
  }

  public boolean isMergeImports() {
    return true;
  }

  /** Module names relative to the tsconfig's or the content root's folder instead of the file's. */
  public boolean isUseAbsoluteConfigPath() {
    return false;
  }
}
