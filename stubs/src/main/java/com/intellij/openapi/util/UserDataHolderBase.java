// Stand-in for the host IDE's UserDataHolderBase: typed user data in a concurrent map.
package com.intellij.openapi.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserDataHolderBase {
  private final Map<Key<?>, Object> myUserData = new ConcurrentHashMap<>();
  /**
   * Nothing here copies this map; the platform moves it to copies through copyCopyableDataTo.
   */
  private final Map<Key<?>, Object> myCopyableUserData = new ConcurrentHashMap<>();

  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    return (T)myUserData.get(key);
  }

  public <T> void putUserData(Key<T> key, T value) {
    if (value == null) myUserData.remove(key);
    else myUserData.put(key, value);
  }

  @SuppressWarnings("unchecked")
  public <T> T putUserDataIfAbsent(Key<T> key, T value) {
    Object old = myUserData.putIfAbsent(key, value);
    return old != null ? (T)old : value;
  }

  /** Copyable user data: kept by copies of the holder. */
  @SuppressWarnings("unchecked")
  public <T> T getCopyableUserData(Key<T> key) {
    return (T)myCopyableUserData.get(key);
  }

  public <T> void putCopyableUserData(Key<T> key, T value) {
    if (value == null) myCopyableUserData.remove(key);
    else myCopyableUserData.put(key, value);
  }
}
