// Stand-in for the host IDE's CachedValueProvider.
package com.intellij.psi.util;

public interface CachedValueProvider<T> {
  Result<T> compute();

  class Result<T> {
    private final T myValue;

    public Result(T value) {
      myValue = value;
    }

    public static <T> Result<T> create(T value, Object... dependencies) {
      // The dependencies are dropped, whereas the IDE keeps them to know when to recompute.
      return new Result<>(value);
    }

    public T getValue() {
      return myValue;
    }
  }
}
