/*
 * Formats watcher messages: looks up the key in the messages.BackgroundTaskBundle resource bundle,
 * loaded once when the class initializes, and fills its placeholders with MessageFormat.
 */
package com.intellij.plugins.watcher;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class BackgroundTaskBundle {
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages.BackgroundTaskBundle");

  private BackgroundTaskBundle() {
  }

  public static String message(String key, Object... params) {
    return MessageFormat.format(BUNDLE.getString(key), params);
  }
}
