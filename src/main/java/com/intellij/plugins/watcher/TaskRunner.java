/*
 * Abstract runner of watcher tasks. getInstance stores one TaskRunnerImpl in each project's user
 * data and returns it on later calls.
 */
package com.intellij.plugins.watcher;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.plugins.watcher.model.TaskOptions;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs watcher tasks on changed files; one per project.
 */
public abstract class TaskRunner {
  private static final Key<TaskRunner> KEY = Key.create("TaskRunner");

  public static TaskRunner getInstance(@NotNull Project project) {
    // putUserDataIfAbsent keeps whichever instance was stored first, so concurrent callers all get
    // the same runner. A new TaskRunnerImpl is still constructed on every call and dropped when
    // one already exists.
    return project.putUserDataIfAbsent(KEY, new TaskRunnerImpl());
  }

  public abstract TaskProblemsHolder getProblemsHolder();

  public abstract boolean inRefreshState(@NotNull String fileUrl);

  /** Runs the tasks for the file that the data context names (VIRTUAL_FILE, PROJECT). */
  public abstract void runTasksForFile(DataContext mainDataContext, List<TaskOptions> allOptions);

  public abstract boolean isBusy();
}
