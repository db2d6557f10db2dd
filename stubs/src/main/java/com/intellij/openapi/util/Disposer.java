// Stand-in for the host IDE's Disposer: a parent-to-children tree of Disposables.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Disposer {
  private static final Map<Disposable, List<Disposable>> CHILDREN = new ConcurrentHashMap<>();

  public static void register(Disposable parent, Disposable child) {
    CHILDREN.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
  }

  public static void dispose(Disposable disposable) {
    List<Disposable> children = CHILDREN.remove(disposable);
    // Children go first-registered first; the host's Disposer reverses that order.
    if (children != null) children.forEach(Disposer::dispose);
    disposable.dispose();
  }
}
