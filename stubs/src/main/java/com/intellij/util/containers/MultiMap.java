// Stand-in for the host IDE's MultiMap: keys in insertion order, each with a list of values.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.List;

public class MultiMap<K, V> {
  private final Map<K, Collection<V>> myMap = new LinkedHashMap<>();

  public void putValue(K key, V value) {
    myMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
  }

  public Collection<V> get(K key) {
    Collection<V> values = myMap.get(key);
    // An absent key gives a new list that is not stored; the platform's MultiMap returns an empty
    // unmodifiable list instead.
    return values == null ? new ArrayList<>() : values;
  }

  public boolean isEmpty() {
    return myMap.isEmpty();
  }

  public Set<Map.Entry<K, Collection<V>>> entrySet() {
    return myMap.entrySet();
  }

  public Set<K> keySet() {
    return myMap.keySet();
  }

  @SuppressWarnings("rawtypes")
  public static final MultiMap EMPTY = new MultiMap<>();

  public static <K, V> MultiMap<K, V> create() {
    return new MultiMap<>();
  }

  public static <K, V> MultiMap<K, V> createSmart() {
    return new MultiMap<>();
  }

  public Collection<V> values() {
    List<V> values = new ArrayList<>();
    for (Collection<V> c : myMap.values()) values.addAll(c);
    return values;
  }

  public int size() {
    return myMap.size();
  }

  public Collection<V> remove(K key) {
    return myMap.remove(key);
  }
}
