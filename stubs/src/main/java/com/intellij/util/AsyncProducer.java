// Stand-in for the host IDE's AsyncProducer: hands a value to a consumer, now or later.
package com.intellij.util;

@FunctionalInterface
public interface AsyncProducer<T> {
  void produce(Consumer<T> consumer);
}
