// Stand-in for the host IDE's PairConsumer.
package com.intellij.util;

public interface PairConsumer<S, T> {
  void consume(S s, T t);
}
