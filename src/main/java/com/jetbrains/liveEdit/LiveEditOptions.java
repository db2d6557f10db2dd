/*
 * A single process-wide settings object, created eagerly. Its flag defaults to true and is
 * volatile, so a change made on one thread is seen by the others.
 */
package com.jetbrains.liveEdit;

/** Live edit settings of the application. */
public class LiveEditOptions {
  private static final LiveEditOptions INSTANCE = new LiveEditOptions();

  /** Restart the debugged application when a changed file cannot be hot-swapped. */
  public volatile boolean restartIfHotSwapFailed = true;

  public static LiveEditOptions getInstance() {
    return INSTANCE;
  }
}
