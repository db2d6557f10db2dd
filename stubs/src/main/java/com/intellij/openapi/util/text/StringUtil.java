// Stand-in for the host IDE's StringUtil (only the members the parts call).
package com.intellij.openapi.util.text;

import com.intellij.util.Function;

import java.util.Collection;
import java.util.stream.Collectors;

public class StringUtil {
  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static boolean isEmptyOrSpaces(String s) {
    return s == null || s.trim().isEmpty();
  }

  public static String trim(String s) {
    return s == null ? null : s.trim();
  }

  public static boolean startsWith(CharSequence text, CharSequence prefix) {
    return text.toString().startsWith(prefix.toString());
  }

  public static String replace(String text, String from, String to) {
    return text.replace(from, to);
  }

  public static String join(Collection<String> strings, String separator) {
    return String.join(separator, strings);
  }

  public static <T> String join(Collection<? extends T> items, Function<? super T, String> f, String separator) {
    return items.stream().map(f::fun).collect(Collectors.joining(separator));
  }
}
