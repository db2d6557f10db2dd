// Stand-in for the host IDE's Alarm: delayed requests on the Swing thread, cancelled when the alarm is disposed.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.Disposer;

import java.util.HashSet;
import java.util.Set;

import javax.swing.Timer;

public class Alarm implements Disposable {
  public enum ThreadToUse {SWING_THREAD, POOLED_THREAD}

  private final Set<Timer> myTimers = new HashSet<>();
  private boolean myDisposed;

  /**
   * threadToUse is ignored, so even POOLED_THREAD requests run on the Swing event thread through
   * Swing timers, unlike the IDE's alarm.
   */
  public Alarm(ThreadToUse threadToUse, Disposable parentDisposable) {
    Disposer.register(parentDisposable, this);
  }

  public synchronized void addRequest(Runnable request, int delayMillis, ModalityState modalityState) {
    if (myDisposed) return;
    Timer timer = new Timer(delayMillis, null);
    timer.addActionListener(e -> {
      synchronized (this) {
        if (!myTimers.remove(timer)) return;
      }
      request.run();
    });
    timer.setRepeats(false);
    myTimers.add(timer);
    timer.start();
  }

  public void addRequest(Runnable request, int delayMillis) {
    addRequest(request, delayMillis, ModalityState.defaultModalityState());
  }

  /** Cancels the requests not run yet; returns how many. */
  public synchronized int cancelAllRequests() {
    int count = myTimers.size();
    myTimers.forEach(Timer::stop);
    myTimers.clear();
    return count;
  }

  @Override
  public synchronized void dispose() {
    myDisposed = true;
    myTimers.forEach(Timer::stop);
    myTimers.clear();
  }
}
