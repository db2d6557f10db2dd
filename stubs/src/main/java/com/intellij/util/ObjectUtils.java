// Stand-in for the host IDE's ObjectUtils: null helpers.
package com.intellij.util;

public final class ObjectUtils {
  public static <T> T notNull(T value, T defaultValue) {
    return value != null ? value : defaultValue;
  }
}
