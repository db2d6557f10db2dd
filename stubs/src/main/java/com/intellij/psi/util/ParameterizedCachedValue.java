// Stand-in for the host IDE's ParameterizedCachedValue.
package com.intellij.psi.util;

public interface ParameterizedCachedValue<T, P> {
  T getValue(P parameter);
}
