/*
 * Looks up a message by key in the bundle loaded once at class initialization and fills its
 * {0}-style placeholders from the parameters with MessageFormat.
 */
package com.intellij.lang.javascript;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The JavaScript plug-in's messages (messages/JavaScriptBundle.properties).
 */
public class JSBundle {
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages.JavaScriptBundle");

  public static String message(String key, Object... params) {
    return MessageFormat.format(BUNDLE.getString(key), params);
  }
}
