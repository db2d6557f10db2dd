// Stand-in for the host IDE's CachedValue.
package com.intellij.psi.util;

public interface CachedValue<T> {
  /**
   * The IDE's interface can also tell whether a value is up to date; this one has only getValue.
   */
  T getValue();
}
