// Stand-in for the JavaScript plug-in's DialectOptionHolder: what a file's dialect allows.
package com.intellij.lang.javascript;

public class DialectOptionHolder {
  public static final DialectOptionHolder JS = new DialectOptionHolder(false);
  public static final DialectOptionHolder TS = new DialectOptionHolder(true);
  public final boolean isTypeScript;

  private DialectOptionHolder(boolean typeScript) {
    isTypeScript = typeScript;
  }

  public boolean isJavaScript() {
    return !isTypeScript;
  }
}
