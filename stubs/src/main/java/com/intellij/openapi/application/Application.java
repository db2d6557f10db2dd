// Stand-in for the host IDE's Application: the AWT event thread as dispatch thread, a daemon pool for
// background work, read/write actions run directly on the calling thread.
package com.intellij.openapi.application;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.util.messages.MessageBus;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Application implements Disposable {
  private final ExecutorService myPool = Executors.newCachedThreadPool(r -> {
    Thread thread = new Thread(r, "ApplicationPool");
    thread.setDaemon(true);
    return thread;
  });

  public boolean isDispatchThread() {
    return EventQueue.isDispatchThread();
  }

  public void invokeLater(Runnable runnable) {
    EventQueue.invokeLater(runnable);
  }

  /**
   * Ignores the modality state, unlike the platform, which holds the runnable until that state
   * allows it.
   */
  public void invokeLater(Runnable runnable, ModalityState state) {
    invokeLater(runnable);
  }

  /** Runs later on the dispatch thread unless the condition says it has expired by then. */
  public void invokeLater(Runnable runnable, Condition<?> expired) {
    invokeLater(() -> {
      if (!expired.value(null)) runnable.run();
    });
  }

  public void invokeAndWait(Runnable runnable, ModalityState state) {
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
    catch (InvocationTargetException e) {
      throw new RuntimeException(e.getCause());
    }
  }

  public boolean isUnitTestMode() {
    return false;
  }

  /**
   * No read lock is taken here, unlike the platform, and runWriteAction below neither takes the
   * write lock nor checks the thread.
   */
  public void runReadAction(Runnable runnable) {
    runnable.run();
  }

  public AccessToken acquireReadActionLock() {
    return AccessToken.EMPTY_ACCESS_TOKEN;
  }

  /**
   * Never throws here, unlike the platform.
   */
  public void assertReadAccessAllowed() {
  }

  public Future<?> executeOnPooledThread(Runnable runnable) {
    return myPool.submit(runnable);
  }

  public <T, E extends Throwable> T runReadAction(ThrowableComputable<T, E> computable) throws E {
    return computable.compute();
  }

  public void runWriteAction(Runnable runnable) {
    runnable.run();
  }

  public <T> T runWriteAction(Computable<T> computable) {
    return computable.compute();
  }

  public void assertIsDispatchThread() {
    if (!isDispatchThread()) {
      throw new IllegalStateException("Access is allowed from the event dispatch thread only, not " + Thread.currentThread().getName());
    }
  }

  @Override
  public void dispose() {
  }

  private final MessageBus myMessageBus = new MessageBus();

  public MessageBus getMessageBus() {
    return myMessageBus;
  }
}
