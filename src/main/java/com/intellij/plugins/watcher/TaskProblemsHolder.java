/*
 * Stores task problems in a concurrent map from the file where each problem lies to a list of
 * batches, one batch per addProblems call. Each batch remembers the file the task ran on
 * (initializer) and the task name. That lets clearByInitializer drop everything one run produced,
 * across all files, by scanning every list. getProblems flattens a file's batches into a new list
 * on each call.
 */
package com.intellij.plugins.watcher;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.problems.TaskProblemDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The problems that tasks found, per file with the problem, each batch tagged with the file and task
 * that produced it.
 */
public class TaskProblemsHolder {
  /**
   * The lists are CopyOnWriteArrayList, so getProblems iterates a snapshot while other threads add
   * batches or remove them in clearByInitializer.
   */
  private final Map<VirtualFile, List<Batch>> myProblems = new ConcurrentHashMap<>();

  /** Forgets the problems that the task reported when it ran on the given file. */
  public void clearByInitializer(@NotNull VirtualFile initializer, String taskName) {
    for (List<Batch> batches : myProblems.values()) {
      // A batch is removed only when both its initializer and its task name match, so the same
      // task run on another file keeps its problems.
      batches.removeIf(batch -> batch.initializer.equals(initializer) && batch.taskName.equals(taskName));
    }
    // Removes files that were left with no batches, so the map does not keep empty entries.
    myProblems.values().removeIf(List::isEmpty);
  }

  public void addProblems(@NotNull VirtualFile file, long modificationStamp, @NotNull VirtualFile initializer, String taskName,
                          @NotNull List<TaskProblemDescription> problems) {
    // A second call for the same file, initializer and task appends another batch instead of
    // replacing the first; only clearByInitializer removes batches.
    myProblems.computeIfAbsent(file, f -> new CopyOnWriteArrayList<>())
      .add(new Batch(modificationStamp, initializer, taskName, problems));
  }

  @NotNull
  public List<TaskProblemDescription> getProblems(@NotNull VirtualFile file) {
    List<TaskProblemDescription> result = new ArrayList<>();
    // A file with no recorded problems yields an empty list, not null.
    for (Batch batch : myProblems.getOrDefault(file, List.of())) result.addAll(batch.problems);
    return result;
  }

  private static final class Batch {
    final long modificationStamp;
    final VirtualFile initializer;
    final String taskName;
    final List<TaskProblemDescription> problems;

    Batch(long modificationStamp, VirtualFile initializer, String taskName, List<TaskProblemDescription> problems) {
      this.modificationStamp = modificationStamp;
      this.initializer = initializer;
      this.taskName = taskName;
      this.problems = problems;
    }
  }
}
