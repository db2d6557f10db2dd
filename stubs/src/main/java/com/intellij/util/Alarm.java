// Stand-in for the host IDE's Alarm: runs requests after a delay on a daemon thread.
package com.intellij.util;

import com.intellij.openapi.Disposable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Alarm {
  public enum ThreadToUse {SWING_THREAD, POOLED_THREAD}

  private static final ScheduledExecutorService ourExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "Alarm");
    thread.setDaemon(true);
    return thread;
  });
  private final List<ScheduledFuture<?>> myRequests = new CopyOnWriteArrayList<>();

  public Alarm(ThreadToUse threadToUse, Disposable parentDisposable) {
  }

  public void addRequest(Runnable request, int delayMillis) {
    myRequests.add(ourExecutor.schedule(request, delayMillis, TimeUnit.MILLISECONDS));
  }

  /** Cancels the requests not run yet; returns how many. */
  public int cancelAllRequests() {
    int count = 0;
    for (ScheduledFuture<?> request : myRequests) {
      if (request.cancel(false)) count++;
    }
    myRequests.clear();
    return count;
  }
}
