// Stand-in for the host IDE's ContainerUtil: collection factories.
package com.intellij.util.containers;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ContainerUtil {
  public static <T> Set<T> newConcurrentSet() {
    return ConcurrentHashMap.newKeySet();
  }
}
