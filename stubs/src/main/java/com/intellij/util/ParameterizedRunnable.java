// Stand-in for the host IDE's ParameterizedRunnable.
package com.intellij.util;

public interface ParameterizedRunnable<T> {
  void run(T parameter);
}
