// Stand-in for the host IDE's QualifiedName: dotted name components.
package com.intellij.psi.util;

import java.util.Arrays;
import java.util.List;

/**
 * Equality here is identity, so two names with the same components are not equal; the IDE compares
 * their components.
 */
public class QualifiedName {
  private final List<String> myComponents;

  private QualifiedName(List<String> components) {
    myComponents = components;
  }

  public static QualifiedName fromComponents(String... components) {
    return new QualifiedName(Arrays.asList(components));
  }

  public static QualifiedName fromDottedString(String name) {
    return fromComponents(name.split("\\."));
  }

  public List<String> getComponents() {
    return myComponents;
  }
}
