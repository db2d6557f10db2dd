// Stand-in for the host IDE's ConcurrencyUtil: named daemon single-thread executor.
package com.intellij.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConcurrencyUtil {
  public static ExecutorService newSingleThreadExecutor(String name) {
    return Executors.newSingleThreadExecutor(r -> {
      Thread thread = new Thread(r, name);
      thread.setDaemon(true);
      return thread;
    });
  }
}
