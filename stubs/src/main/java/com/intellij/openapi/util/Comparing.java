// Stand-in for the host IDE's Comparing: null-safe equality.
package com.intellij.openapi.util;

import java.util.Objects;

public class Comparing {
  public static <T> boolean equal(T a, T b) {
    return Objects.equals(a, b);
  }

  public static boolean equal(String a, String b, boolean caseSensitive) {
    return a == null ? b == null : caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
  }
}
