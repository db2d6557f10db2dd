// Stand-in for the host IDE's CharArrayUtil.
package com.intellij.util.text;

public class CharArrayUtil {
  public static boolean regionMatches(CharSequence buffer, int offset, CharSequence s) {
    return offset >= 0 && offset + s.length() <= buffer.length() && buffer.subSequence(offset, offset + s.length()).toString().contentEquals(s);
  }
}
