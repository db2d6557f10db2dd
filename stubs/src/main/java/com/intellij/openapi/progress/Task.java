// Stand-in for the host IDE's Task: a background task runs on a pooled thread, then onSuccess or
// onCancel (or onThrowable) runs on the dispatch thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class Task {
  private static final Logger LOG = Logger.getInstance(Task.class);
  static final ThreadLocal<ProgressIndicator> CURRENT = new ThreadLocal<>();
  private static final AtomicInteger ourQueued = new AtomicInteger();
  protected final Project myProject;
  protected final String myTitle;

  protected Task(Project project, String title) {
    myProject = project;
    myTitle = title;
  }

  public abstract void run(ProgressIndicator indicator);

  public void onSuccess() {
  }

  public void onCancel() {
  }

  public void onThrowable(Throwable error) {
    LOG.error("Task '" + myTitle + "' failed", error);
  }

  public Task setCancelText(String cancelText) {
    // The text is dropped in this stub; the platform keeps it for the progress cancel button.
    return this;
  }

  public void queue() {
    ProgressIndicator indicator = new ProgressIndicator();
    ourQueued.incrementAndGet();
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      Throwable error = null;
      try {
        CURRENT.set(indicator);
        run(indicator);
      }
      catch (Throwable t) {
        error = t;
      }
      finally {
        CURRENT.remove();
      }
      Throwable finalError = error;
      ApplicationManager.getApplication().invokeLater(() -> {
        if (finalError != null) onThrowable(finalError);
        else if (indicator.isCanceled()) onCancel();
        else onSuccess();
        ourQueued.decrementAndGet();
      });
    });
  }

  /** What a test or an example (the host's part) calls to wait until the queued tasks have finished. */
  public static boolean waitForQueuedTasks(long timeoutMillis) throws InterruptedException {
    long end = System.currentTimeMillis() + timeoutMillis;
    while (ourQueued.get() > 0) {
      if (System.currentTimeMillis() > end) return false;
      Thread.sleep(20);
    }
    return true;
  }

  public abstract static class Backgroundable extends Task {
    protected Backgroundable(Project project, String title) {
      super(project, title);
    }

    protected Backgroundable(Project project, String title, boolean canBeCancelled) {
      // canBeCancelled is ignored here; the platform keeps it to decide whether the task may be
      // cancelled.
      super(project, title);
    }
  }
}
