// Stand-in for the host IDE's CommonProcessors.
package com.intellij.util;

import java.util.HashSet;
import java.util.Set;

public class CommonProcessors {
  /** Hands each element on once. */
  public static class UniqueProcessor<T> implements Processor<T> {
    private final Set<T> mySeen = new HashSet<>();
    private final Processor<T> myDelegate;

    public UniqueProcessor(Processor<T> delegate) {
      myDelegate = delegate;
    }

    @Override
    public boolean process(T t) {
      return !mySeen.add(t) || myDelegate.process(t);
    }
  }
}
