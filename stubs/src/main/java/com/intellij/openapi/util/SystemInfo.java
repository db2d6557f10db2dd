// Stand-in for the host IDE's SystemInfo: the operating system this JVM runs on.
package com.intellij.openapi.util;

public final class SystemInfo {
  private static final String OS_NAME = System.getProperty("os.name").toLowerCase();
  public static final boolean isWindows = OS_NAME.startsWith("windows");
  public static final boolean isMac = OS_NAME.startsWith("mac");
  public static final boolean isFileSystemCaseSensitive = !isWindows && !isMac;
}
