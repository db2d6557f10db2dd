// Stand-in for the host IDE's Processor: handles one value; false stops the iteration.
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
  boolean process(T t);
}
