// Stand-in for the host IDE's ModificationTracker.
package com.intellij.openapi.util;

public interface ModificationTracker {
  long getModificationCount();
}
