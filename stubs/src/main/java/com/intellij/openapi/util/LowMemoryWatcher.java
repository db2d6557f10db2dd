// Stand-in for the host IDE's LowMemoryWatcher: keeps the callback; the host's memory signal is not modelled.
package com.intellij.openapi.util;

public class LowMemoryWatcher {
  private Runnable myRunnable;

  private LowMemoryWatcher(Runnable runnable) {
    myRunnable = runnable;
  }

  public static LowMemoryWatcher register(Runnable runnable) {
    return new LowMemoryWatcher(runnable);
  }

  public void stop() {
    myRunnable = null;
  }
}
