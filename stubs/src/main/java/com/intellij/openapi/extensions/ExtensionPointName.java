// Stand-in for the host IDE's ExtensionPointName: the extensions registered for a point, as plugin.xml would register them.
package com.intellij.openapi.extensions;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ExtensionPointName<T> {
  private final String myName;
  private final List<T> myExtensions = new CopyOnWriteArrayList<>();
  private final T[] myEmpty;

  /** The caller's empty varargs array gives the element type of getExtensions(). */
  @SafeVarargs
  public ExtensionPointName(String name, T... none) {
    myName = name;
    myEmpty = Arrays.copyOf(none, 0);
  }

  @SafeVarargs
  public static <T> ExtensionPointName<T> create(String name, T... none) {
    return new ExtensionPointName<>(name, none);
  }

  public String getName() {
    return myName;
  }

  /** Does the host's registration of an extension (plugin.xml). */
  public void registerExtension(T extension) {
    myExtensions.add(extension);
  }

  public void unregisterExtension(T extension) {
    myExtensions.remove(extension);
  }

  public T[] getExtensions() {
    return myExtensions.toArray(myEmpty);
  }

  public List<T> getExtensionList() {
    return List.copyOf(myExtensions);
  }
}
