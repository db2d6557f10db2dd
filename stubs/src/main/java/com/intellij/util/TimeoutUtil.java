// Stand-in for the host's TimeoutUtil: time helpers.
package com.intellij.util;

public final class TimeoutUtil {
  private TimeoutUtil() {
  }

  public static long getDurationMillis(long startNanoTime) {
    return (System.nanoTime() - startNanoTime) / 1_000_000;
  }
}
