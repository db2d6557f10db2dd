// Stand-in for the host IDE's ArrayUtil.
package com.intellij.util;

public class ArrayUtil {
  public static <T> boolean contains(T element, T[] array) {
    for (T item : array) {
      if (item == null ? element == null : item.equals(element)) return true;
    }
    return false;
  }

  public static <T> T getFirstElement(T[] array) {
    return array == null || array.length == 0 ? null : array[0];
  }

  public static <T> T getLastElement(T[] array) {
    return array == null || array.length == 0 ? null : array[array.length - 1];
  }
}
