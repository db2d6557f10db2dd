// Stand-in for the host IDE's SystemProperties: JVM system properties.
package com.intellij.util;

public final class SystemProperties {
  public static String getJavaHome() {
    return System.getProperty("java.home");
  }

  public static String getUserHome() {
    return System.getProperty("user.home");
  }
}
