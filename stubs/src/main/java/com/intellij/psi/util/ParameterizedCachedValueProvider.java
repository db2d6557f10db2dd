// Stand-in for the host IDE's ParameterizedCachedValueProvider.
package com.intellij.psi.util;

public interface ParameterizedCachedValueProvider<T, P> {
  CachedValueProvider.Result<T> compute(P parameter);
}
