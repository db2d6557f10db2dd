// Stand-in for the host IDE's ProgressManager: tasks run to the end on the calling thread with their own indicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.progress.util.ProgressIndicatorBase;

public class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();
  private static final ThreadLocal<ProgressIndicator> CURRENT = new ThreadLocal<>();

  public static ProgressManager getInstance() {
    return INSTANCE;
  }

  public static void checkCanceled() {
    ProgressIndicator indicator = CURRENT.get();
    if (indicator != null) indicator.checkCanceled();
  }

  public void run(Task task) {
    ProgressIndicator indicator = new ProgressIndicatorBase();
    ProgressIndicator previous = CURRENT.get();
    CURRENT.set(indicator);
    try {
      task.run(indicator);
      if (indicator.isCanceled()) task.onCancel();
      else task.onSuccess();
    }
    catch (ProcessCanceledException e) {
      task.onCancel();
    }
    catch (Throwable e) {
      task.onThrowable(e);
    }
    finally {
      CURRENT.set(previous);
      task.onFinished();
    }
  }
}
