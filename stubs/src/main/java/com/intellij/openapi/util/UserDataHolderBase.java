// Stand-in for the host IDE's UserDataHolderBase: user data, and copyable user data that copies keep, in maps.
package com.intellij.openapi.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserDataHolderBase implements UserDataHolder {
  private final Map<Key<?>, Object> myUserData = new ConcurrentHashMap<>();
  private final Map<Key<?>, Object> myCopyableUserData = new ConcurrentHashMap<>();

  @Override
  public <T> T getUserData(Key<T> key) {
    return get(myUserData, key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    put(myUserData, key, value);
  }

  public <T> T getCopyableUserData(Key<T> key) {
    return get(myCopyableUserData, key);
  }

  public <T> void putCopyableUserData(Key<T> key, T value) {
    put(myCopyableUserData, key, value);
  }

  @SuppressWarnings("unchecked")
  private static <T> T get(Map<Key<?>, Object> map, Key<T> key) {
    return (T)map.get(key);
  }

  private static <T> void put(Map<Key<?>, Object> map, Key<T> key, T value) {
    if (value == null) map.remove(key);
    else map.put(key, value);
  }
}
