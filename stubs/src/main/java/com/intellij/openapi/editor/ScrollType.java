// Stand-in for the host IDE's ScrollType.
package com.intellij.openapi.editor;

/**
 * Fewer values than the host IDE's ScrollType, which also has CENTER_UP and CENTER_DOWN.
 */
public enum ScrollType {
  RELATIVE, CENTER, MAKE_VISIBLE
}
