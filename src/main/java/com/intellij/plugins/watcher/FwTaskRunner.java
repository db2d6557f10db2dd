/*
 * Entry point that, given a project and a changed file, picks the watcher tasks to run and hands
 * them to the project's TaskRunner. It reads the task list and enabled flags from
 * ProjectTasksOptions. It then passes the file and project on through a SimpleDataContext under
 * the standard data keys.
 */
package com.intellij.plugins.watcher;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.model.ProjectTasksOptions;
import com.intellij.plugins.watcher.model.TaskOptions;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Starts the project's watchers for a changed file.
 */
public final class FwTaskRunner {
  private FwTaskRunner() {
  }

  /** Runs the enabled tasks whose scope holds the file, if there are any. */
  public static void tryFindTasksAndRun(@NotNull Project project, @NotNull VirtualFile file) {
    ProjectTasksOptions options = ProjectTasksOptions.getInstance(project);
    // The enabled check comes first, so a task's file scope is only built for enabled tasks. A
    // task whose name is in the disabled set is dropped even if its scope holds the file.
    List<TaskOptions> tasks = ContainerUtil.filter(options.getTasks(), task -> options.isTaskEnabled(task.getName()) &&
                                                                               task.getFileScope(project).contains(file));
    // When no task matches, no data context is built and the runner is not created.
    if (tasks.isEmpty()) return;
    // Map.of rejects null keys and values, so project and file must both be non-null here, as the
    // annotations require.
    Map<String, Object> data = Map.of(CommonDataKeys.PROJECT.getName(), project, CommonDataKeys.VIRTUAL_FILE.getName(), file);
    TaskRunner.getInstance(project).runTasksForFile(SimpleDataContext.getSimpleContext(data, null), tasks);
  }
}
