/*
 * Loads the named bundle once for the default locale and formats each message with MessageFormat,
 * so {0}, {1} in the text take the params in order; a missing key throws MissingResourceException.
 */
package com.jetbrains.plugins.remotesdk;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Messages from a resource bundle, so that forms shared by several language plug-ins speak with
 * each plug-in's own words.
 */
public class BundleAccessor {
  private final ResourceBundle myBundle;

  public BundleAccessor(String bundleName) {
    myBundle = ResourceBundle.getBundle(bundleName);
  }

  public String message(String key, Object... params) {
    return MessageFormat.format(myBundle.getString(key), params);
  }
}
