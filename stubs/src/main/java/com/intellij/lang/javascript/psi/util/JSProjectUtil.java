// Stand-in for the JavaScript plug-in's JSProjectUtil (only the members the parts call).
package com.intellij.lang.javascript.psi.util;

import com.intellij.openapi.util.ModificationTracker;

public class JSProjectUtil {
  /** Files are read from disk directly here, so the count changes on every read. */
  public static final ModificationTracker FILE_SYSTEM_STRUCTURE_MODIFICATION_TRACKER = System::nanoTime;
}
