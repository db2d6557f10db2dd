// Stand-in for the host IDE's ObjectUtils: null helpers.
package com.intellij.util;

public final class ObjectUtils {
  public static <T> T notNull(T value, T defaultValue) {
    return value != null ? value : defaultValue;
  }

  public static <T> T tryCast(Object obj, Class<T> clazz) {
    return clazz.isInstance(obj) ? clazz.cast(obj) : null;
  }

  public static <T> T chooseNotNull(T value, T defaultValue) {
    return value != null ? value : defaultValue;
  }
}
