// Stand-in for the host IDE's ProgressManager: runs a task as the task queues itself.
package com.intellij.openapi.progress;

public class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();

  public static ProgressManager getInstance() {
    return INSTANCE;
  }

  public void run(Task task) {
    task.queue();
  }
}
