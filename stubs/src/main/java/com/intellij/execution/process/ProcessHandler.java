// Stand-in for the host IDE's ProcessHandler: a process's listeners, text notification and end.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ProcessHandler extends UserDataHolderBase {
  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private final AtomicBoolean myStarted = new AtomicBoolean();
  private final CountDownLatch myTerminated = new CountDownLatch(1);
  private volatile Integer myExitCode;

  public void addProcessListener(ProcessListener listener) {
    myListeners.add(listener);
  }

  public void removeProcessListener(ProcessListener listener) {
    myListeners.remove(listener);
  }

  public void startNotify() {
    if (!myStarted.compareAndSet(false, true)) return;
    for (ProcessListener listener : myListeners) listener.startNotified(new ProcessEvent(this, null, 0));
    startProcessing();
  }

  /** Starts watching the process once the listeners know it started. */
  protected abstract void startProcessing();

  protected abstract void destroyProcessImpl();

  /**
   * This calls destroyProcessImpl every time, even after the process has ended, and tells no
   * listener; the IDE's handler acts only while the process runs and sends processWillTerminate
   * first.
   */
  public void destroyProcess() {
    destroyProcessImpl();
  }

  public void notifyTextAvailable(String text, Key outputType) {
    for (ProcessListener listener : myListeners) {
      try {
        listener.onTextAvailable(new ProcessEvent(this, text, 0), outputType);
      }
      catch (RuntimeException e) {
        e.printStackTrace();
      }
    }
  }

  /** The process's stdin; null for a handler without an OS process. */
  public OutputStream getProcessInput() {
    return null;
  }

  protected void notifyProcessTerminated(int exitCode) {
    myExitCode = exitCode;
    for (ProcessListener listener : myListeners) listener.processTerminated(new ProcessEvent(this, null, exitCode));
    myTerminated.countDown();
  }

  public boolean isProcessTerminated() {
    return myTerminated.getCount() == 0;
  }

  public Integer getExitCode() {
    return myExitCode;
  }

  public boolean waitFor() {
    try {
      myTerminated.await();
      return true;
    }
    catch (InterruptedException e) {
      return false;
    }
  }

  public boolean waitFor(long timeoutInMilliseconds) {
    try {
      return myTerminated.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      return false;
    }
  }
}
