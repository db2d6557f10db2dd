// Stand-in for the host IDE's PairProcessor: tests a pair of values.
package com.intellij.util;

@FunctionalInterface
public interface PairProcessor<S, T> {
  boolean process(S s, T t);
}
