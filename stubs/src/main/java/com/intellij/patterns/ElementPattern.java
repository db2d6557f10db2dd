// Stand-in for the host IDE's ElementPattern: a condition on an object, such as a completion position.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public interface ElementPattern<T> {
  boolean accepts(Object o, ProcessingContext context);
}
