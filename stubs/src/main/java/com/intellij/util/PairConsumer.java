// Stand-in for the host IDE's PairConsumer.
package com.intellij.util;

@FunctionalInterface
public interface PairConsumer<A, B> {
  void consume(A a, B b);
}
