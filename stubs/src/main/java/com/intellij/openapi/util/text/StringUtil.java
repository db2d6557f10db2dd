// Stand-in for the host IDE's StringUtil: null-safe string helpers.
package com.intellij.openapi.util.text;

import com.intellij.util.Function;

import java.util.Collection;
import java.util.stream.Collectors;

public final class StringUtil {
  public static String notNullize(String s) {
    return s == null ? "" : s;
  }

  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static boolean isNotEmpty(String s) {
    return !isEmpty(s);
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

  public static boolean endsWithIgnoreCase(String text, String suffix) {
    return text.regionMatches(true, text.length() - suffix.length(), suffix, 0, suffix.length());
  }

  public static boolean containsChar(String value, char ch) {
    return value.indexOf(ch) >= 0;
  }

  public static String trimEnd(String s, String suffix) {
    return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
  }

  public static String escapeXml(String text) {
    // Apostrophes are left as they are here, while the platform's escapeXml turns them into &#39;.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  public static boolean isQuotedString(String s) {
    return !unquoteString(s).equals(s);
  }

  /** The text without the quotes (single or double) around it. */
  public static String unquoteString(String s) {
    boolean quoted = s.length() > 1 && (s.charAt(0) == '"' || s.charAt(0) == '\'') && s.charAt(s.length() - 1) == s.charAt(0);
    return quoted ? s.substring(1, s.length() - 1) : s;
  }

  public static String stripQuotesAroundValue(String s) {
    // Here only a matching pair is removed; the platform removes a leading and a trailing quote
    // each on its own, so 'abc" becomes abc there but stays whole here.
    return unquoteString(s);
  }

  public static boolean equals(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  public static String join(String[] strings, String separator) {
    return String.join(separator, strings);
  }

  /** Nulls sort first. */
  public static int compare(String s1, String s2, boolean ignoreCase) {
    if (s1 == null || s2 == null) return s1 == null ? (s2 == null ? 0 : -1) : 1;
    return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
  }

  public static int parseInt(String string, int defaultValue) {
    try {
      return Integer.parseInt(string.trim());
    }
    catch (NumberFormatException | NullPointerException e) {
      return defaultValue;
    }
  }
}
