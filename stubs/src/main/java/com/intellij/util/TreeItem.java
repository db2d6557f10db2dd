// Stand-in for the host IDE's TreeItem: a node of a tree with data.
package com.intellij.util;

import java.util.ArrayList;
import java.util.List;

public class TreeItem<T> {
  private final T myData;
  private final TreeItem<T> myParent;
  private final List<TreeItem<T>> myChildren = new ArrayList<>();

  public TreeItem(T data, TreeItem<T> parent) {
    myData = data;
    myParent = parent;
    if (parent != null) parent.myChildren.add(this);
  }

  public T getData() {
    return myData;
  }

  public TreeItem<T> getParent() {
    return myParent;
  }

  public List<TreeItem<T>> getChildren() {
    return myChildren;
  }
}
