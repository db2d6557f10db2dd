// Stand-in for the host IDE's ResolveState: the state handed along a declaration walk (none is kept).
package com.intellij.psi;

/**
 * Holds no values, unlike IntelliJ's.
 */
public class ResolveState {
  private static final ResolveState INITIAL = new ResolveState();

  public static ResolveState initial() {
    return INITIAL;
  }
}
