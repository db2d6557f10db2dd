// Stand-in for the host IDE's ImmutableList: a read-only list over a copy.
package com.intellij.util.containers;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ImmutableList<E> extends AbstractList<E> {
  private final List<E> myList;

  public ImmutableList(Collection<? extends E> elements) {
    myList = new ArrayList<>(elements);
  }

  @Override
  public E get(int index) {
    return myList.get(index);
  }

  @Override
  public int size() {
    return myList.size();
  }
}
