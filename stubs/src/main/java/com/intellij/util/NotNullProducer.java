// Stand-in for the host IDE's NotNullProducer.
package com.intellij.util;

@FunctionalInterface
public interface NotNullProducer<T> {
  T produce();
}
