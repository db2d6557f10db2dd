// Stand-in for the host IDE's Task: a background task runs on a pooled thread, then onSuccess or
// onCancel (or onThrowable) runs on the dispatch thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

public abstract class Task {
  private static final Logger LOG = Logger.getInstance(Task.class);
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
    return this;
  }

  public void queue() {
    ProgressIndicator indicator = new ProgressIndicator();
    ApplicationManager.getApplication().executeOnPooledThread(() -> {
      Throwable error = null;
      try {
        run(indicator);
      }
      catch (Throwable t) {
        error = t;
      }
      Throwable finalError = error;
      ApplicationManager.getApplication().invokeLater(() -> {
        if (finalError != null) onThrowable(finalError);
        else if (indicator.isCanceled()) onCancel();
        else onSuccess();
      });
    });
  }

  public abstract static class Backgroundable extends Task {
    protected Backgroundable(Project project, String title, boolean canBeCancelled) {
      super(project, title);
    }
  }
}
