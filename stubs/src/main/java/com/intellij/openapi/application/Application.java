// Stand-in for the host IDE's Application: UI work on the AWT event thread, pooled threads, read/write actions as plain calls.
package com.intellij.openapi.application;

import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;

import java.awt.EventQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public interface Application {
  ExecutorService POOL = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "ApplicationImpl pooled thread");
    thread.setDaemon(true);
    return thread;
  });

  default boolean isUnitTestMode() {
    return false;
  }

  default boolean isDispatchThread() {
    return EventQueue.isDispatchThread();
  }

  default void invokeLater(Runnable runnable) {
    EventQueue.invokeLater(runnable);
  }

  default void invokeLater(Runnable runnable, ModalityState state) {
    invokeLater(runnable);
  }

  default void invokeLater(Runnable runnable, Condition<?> expired) {
    invokeLater(() -> {
      if (!expired.value(null)) runnable.run();
    });
  }

  default void invokeAndWait(Runnable runnable, ModalityState state) {
    invokeAndWait(runnable);
  }

  default void invokeAndWait(Runnable runnable) {
    if (isDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      EventQueue.invokeAndWait(runnable);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    catch (java.lang.reflect.InvocationTargetException e) {
      throw new RuntimeException(e.getCause());
    }
  }

  default Future<?> executeOnPooledThread(Runnable runnable) {
    return POOL.submit(runnable);
  }

  default <T> Future<T> executeOnPooledThread(Callable<T> callable) {
    return POOL.submit(callable);
  }

  default void runReadAction(Runnable runnable) {
    runnable.run();
  }

  default AccessToken acquireReadActionLock() {
    return AccessToken.EMPTY_ACCESS_TOKEN;
  }

  default void assertReadAccessAllowed() {
  }

}
