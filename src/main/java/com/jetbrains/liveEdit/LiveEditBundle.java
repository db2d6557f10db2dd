/*
 * Looks up a key in the LiveEditBundle resource bundle, loaded once when the class initializes,
 * and formats it with MessageFormat. A missing key throws MissingResourceException.
 */
package com.jetbrains.liveEdit;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/** The messages of live edit (messages/LiveEditBundle.properties). */
public final class LiveEditBundle {
  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("messages.LiveEditBundle");

  public static String message(String key, Object... params) {
    return MessageFormat.format(BUNDLE.getString(key), params);
  }
}
