/*
 * Holds one project's watcher tasks and their enabled flags, stored once in the project's user
 * data. Tasks are kept in a copy-on-write list. Enabling is tracked as a set of disabled names, so
 * every task is enabled by default and the flags outlive setTasks.
 */
package com.intellij.plugins.watcher.model;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The watcher tasks of a project and which of them are enabled (by name).
 */
public class ProjectTasksOptions {
  private static final Key<ProjectTasksOptions> KEY = Key.create("ProjectTasksOptions");
  private final List<TaskOptions> myTasks = new CopyOnWriteArrayList<>();
  private final Set<String> myDisabledTasks = ConcurrentHashMap.newKeySet();

  public static ProjectTasksOptions getInstance(@NotNull Project project) {
    // A new options object is built on each call but kept only if the project has none yet, so all
    // callers share the first one stored.
    return project.putUserDataIfAbsent(KEY, new ProjectTasksOptions());
  }

  public List<TaskOptions> getTasks() {
    // Returns an unmodifiable snapshot; the list changes only through setTasks.
    return List.copyOf(myTasks);
  }

  public void setTasks(List<TaskOptions> tasks) {
    myTasks.clear();
    myTasks.addAll(tasks);
  }

  public boolean containsTask(TaskOptions task) {
    // Uses the tasks' equals method, so the result depends on how TaskOptions defines equality.
    return myTasks.contains(task);
  }

  public boolean isTaskEnabled(String name) {
    // Checked by name: tasks sharing a name share one flag, and a name never disabled counts as
    // enabled.
    return !myDisabledTasks.contains(name);
  }

  public void setEnabledForTask(String name, boolean enabled) {
    if (enabled) myDisabledTasks.remove(name);
    else myDisabledTasks.add(name);
  }
}
