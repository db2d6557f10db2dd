// Stand-in for the host IDE's ArrayUtil.
package com.intellij.util;

import java.util.Arrays;
import java.util.Collection;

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

  public static final String[] EMPTY_STRING_ARRAY = new String[0];

  public static String[] toStringArray(Collection<String> collection) {
    return collection.toArray(EMPTY_STRING_ARRAY);
  }

  public static <T> T[] append(T[] array, T element) {
    T[] result = Arrays.copyOf(array, array.length + 1);
    result[array.length] = element;
    return result;
  }
}
