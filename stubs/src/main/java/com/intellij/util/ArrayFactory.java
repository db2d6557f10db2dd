// Stand-in for the host IDE's ArrayFactory.
package com.intellij.util;

public interface ArrayFactory<T> {
  T[] create(int count);
}
