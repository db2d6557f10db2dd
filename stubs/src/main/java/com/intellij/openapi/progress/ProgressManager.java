// Stand-in for the host IDE's ProgressManager: runs a task as the task queues itself; a modal task on the calling thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;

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

  /** A modal task: runs on the calling thread, its title printed. */
  public <T, E extends Exception> T runProcessWithProgressSynchronously(ThrowableComputable<T, E> process, String title,
                                                                       boolean canBeCanceled, Project project) throws E {
    System.out.println("[progress] " + title);
    // The process runs on the calling thread with no progress indicator, so checkCanceled inside
    // it never throws; the platform runs it under a cancellable modal progress dialog.
    return process.compute();
  }
}
