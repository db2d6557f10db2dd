// Stand-in for the JavaScript plug-in's JSTypeUtils (only the members the parts call).
package com.intellij.lang.javascript.psi;

import com.intellij.openapi.util.ModificationTracker;

public class JSTypeUtils {
  private static final ModificationTracker TYPE_INVALIDATION = () -> 0;

  /** Types are not cached here, so nothing invalidates them. */
  public static Object getTypeInvalidationDependency() {
    return TYPE_INVALIDATION;
  }
}
