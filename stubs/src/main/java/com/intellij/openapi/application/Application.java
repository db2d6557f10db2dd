// Stand-in for the host's Application: Swing's event dispatch thread and a pool of worker threads.
package com.intellij.openapi.application;

import java.awt.EventQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Application {
  private final ExecutorService myPool = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "pooled thread");
    thread.setDaemon(true);
    return thread;
  });

  public Future<?> executeOnPooledThread(Runnable action) {
    return myPool.submit(action);
  }

  public void invokeLater(Runnable runnable) {
    EventQueue.invokeLater(runnable);
  }

  public void invokeLater(Runnable runnable, ModalityState state) {
    EventQueue.invokeLater(runnable);
  }

  public boolean isDispatchThread() {
    return EventQueue.isDispatchThread();
  }

  public void assertIsDispatchThread() {
    if (!isDispatchThread()) {
      throw new IllegalStateException("Access is allowed from the event dispatch thread only, not " + Thread.currentThread().getName());
    }
  }
}
