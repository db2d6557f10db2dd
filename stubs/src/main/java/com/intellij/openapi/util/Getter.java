// Stand-in for the host IDE's supplier.
package com.intellij.openapi.util;

public interface Getter<T> {
  T get();
}
