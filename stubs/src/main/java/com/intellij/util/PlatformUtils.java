// Stand-in for the host IDE's PlatformUtils: which product runs, from the idea.platform.prefix property.
package com.intellij.util;

public class PlatformUtils {
  public static boolean isWebStorm() {
    return "WebStorm".equals(System.getProperty("idea.platform.prefix"));
  }
}
