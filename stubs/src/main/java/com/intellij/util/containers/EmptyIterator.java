// Stand-in for the host IDE's EmptyIterator: one shared iterator over nothing.
package com.intellij.util.containers;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class EmptyIterator<T> implements Iterator<T> {
  private static final EmptyIterator<Object> INSTANCE = new EmptyIterator<>();

  @SuppressWarnings("unchecked")
  public static <T> EmptyIterator<T> getInstance() {
    return (EmptyIterator<T>)INSTANCE;
  }

  @Override
  public boolean hasNext() {
    return false;
  }

  @Override
  public T next() {
    throw new NoSuchElementException();
  }
}
