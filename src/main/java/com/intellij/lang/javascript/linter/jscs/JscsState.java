/*
 * Immutable settings triple read by JscsExternalRunner. A null interpreter or package path makes
 * the run be skipped with a reason.
 */
package com.intellij.lang.javascript.linter.jscs;

/**
 * JSCS settings: the node interpreter, the jscs package folder, and a config file to use instead of
 * the one jscs searches for from the linted file's folder up.
 */
public class JscsState {
  private final String myInterpreterPath;
  private final String myPackagePath;
  private final String myCustomConfigFilePath;

  public JscsState(String interpreterPath, String packagePath, String customConfigFilePath) {
    myInterpreterPath = interpreterPath;
    myPackagePath = packagePath;
    myCustomConfigFilePath = customConfigFilePath;
  }

  public String getInterpreterPath() {
    return myInterpreterPath;
  }

  public String getPackagePath() {
    return myPackagePath;
  }

  /** Null when the config is searched for. */
  public String getCustomConfigFilePath() {
    return myCustomConfigFilePath;
  }
}
