// Stand-in for the host IDE's MostlySingularMultiMap: keys in insertion order, each with its values.
package com.intellij.util.containers;

import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MostlySingularMultiMap<K, V> {
  private final Map<K, List<V>> myMap = new LinkedHashMap<>();

  public void add(K key, V value) {
    myMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
  }

  public boolean isEmpty() {
    return myMap.isEmpty();
  }

  public Set<K> keySet() {
    return myMap.keySet();
  }

  /** Feeds the key's values to the processor until it returns false; false then. */
  public boolean processForKey(K key, Processor<? super V> processor) {
    for (V value : myMap.getOrDefault(key, List.of())) {
      if (!processor.process(value)) return false;
    }
    return true;
  }
}
