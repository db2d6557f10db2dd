// Stand-in for the host's ProgressManager: runs a task on a pooled thread, then its callbacks on the event dispatch thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;

public class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();

  public static ProgressManager getInstance() {
    return INSTANCE;
  }

  public void run(Task task) {
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      Throwable error = null;
      try {
        task.run(new ProgressIndicator() {
        });
      }
      catch (Throwable t) {
        error = t;
      }
      Throwable finalError = error;
      ApplicationManager.getApplication().invokeLater(() -> {
        try {
          if (finalError == null) {
            task.onSuccess();
          }
          else {
            task.onThrowable(finalError);
          }
        }
        finally {
          task.onFinished();
        }
      });
    });
  }
}
