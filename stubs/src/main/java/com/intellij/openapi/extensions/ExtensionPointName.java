// Stand-in for the host IDE's ExtensionPointName: no other plug-ins are loaded here, so no extensions are registered.
package com.intellij.openapi.extensions;

public final class ExtensionPointName<T> {
  private final String myName;

  public ExtensionPointName(String name) {
    myName = name;
  }

  public static <T> ExtensionPointName<T> create(String name) {
    return new ExtensionPointName<>(name);
  }

  /** The caller's empty varargs array gives the element type of the (empty) result. */
  @SafeVarargs
  public final T[] getExtensions(T... none) {
    return none;
  }
}
