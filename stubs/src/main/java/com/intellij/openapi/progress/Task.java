// Stand-in for the host IDE's Task: run(indicator), then onSuccess/onCancel/onThrowable and onFinished.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

public abstract class Task {
  protected final Project myProject;
  protected String myTitle;

  public Task(Project project, String title) {
    myProject = project;
    myTitle = title;
  }

  public abstract void run(ProgressIndicator indicator);

  public void onSuccess() {
  }

  public void onCancel() {
  }

  public void onThrowable(Throwable error) {
    error.printStackTrace();
  }

  public void onFinished() {
  }

  public abstract static class Backgroundable extends Task {
    public Backgroundable(Project project, String title) {
      super(project, title);
    }

    public Backgroundable(Project project, String title, boolean canBeCancelled) {
      super(project, title);
    }
  }
}
