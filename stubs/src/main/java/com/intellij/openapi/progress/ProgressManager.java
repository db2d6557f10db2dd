// Stand-in for the host IDE's ProgressManager: runs a task as the task queues itself.
package com.intellij.openapi.progress;

public class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();

  public static ProgressManager getInstance() {
    return INSTANCE;
  }

  /** Throws when the task running on this thread has been cancelled. */
  public static void checkCanceled() {
    ProgressIndicator indicator = Task.CURRENT.get();
    if (indicator != null) indicator.checkCanceled();
  }

  public void run(Task task) {
    task.queue();
  }
}
