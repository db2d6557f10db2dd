// Stand-in for the host IDE's Query: the results of a search.
package com.intellij.util;

public interface Query<T> {
  /** False when the processor stopped. */
  boolean forEach(Processor<T> processor);
}
