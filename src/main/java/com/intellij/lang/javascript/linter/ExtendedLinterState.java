/*
 * Pairs an on/off flag with a linter's settings object of any type; both are fixed at
 * construction, so a change means a new instance.
 */
package com.intellij.lang.javascript.linter;

/**
 * A linter's settings and whether the linter is on.
 */
public class ExtendedLinterState<T> {
  private final boolean myEnabled;
  private final T myState;

  public ExtendedLinterState(boolean enabled, T state) {
    myEnabled = enabled;
    myState = state;
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public T getState() {
    return myState;
  }
}
