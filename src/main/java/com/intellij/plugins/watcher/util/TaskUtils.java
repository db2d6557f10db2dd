/*
 * Static helpers for watcher tasks. A placeholder file type matches tasks that watch any file. A
 * process-wide concurrent map records which task produced each output file: saveOutputFileInfo
 * writes to it and extractCreatedTaskName reads it back. The remaining helpers choose the files a
 * task runs on, join task names for display and resolve relative paths from task output.
 */
package com.intellij.plugins.watcher.util;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.model.TaskOptions;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TaskUtils {
  /** The file type of tasks that watch every file, chosen by the extension "*". */
  public static final FileType FAKE_ANY_FILE_TYPE = new FileType() {
    @Override
    public String getName() {
      return "Any";
    }

    @Override
    public String getDefaultExtension() {
      // The "*" extension is what marks a task as watching every file.
      return "*";
    }
  };

  /** Output file to the name of the task that wrote it. */
  private static final Map<VirtualFile, String> CREATED_BY_TASK = new ConcurrentHashMap<>();

  private TaskUtils() {
  }

  @Nullable
  public static String extractCreatedTaskName(@NotNull VirtualFile file) {
    return CREATED_BY_TASK.get(file);
  }

  /**
   * Only the output file and the task name are kept. A later save for the same output file
   * replaces the name, so the last task to write it wins.
   */
  public static void saveOutputFileInfo(@NotNull VirtualFile outputFile, String taskName, @NotNull VirtualFile sourceFile) {
    CREATED_BY_TASK.put(outputFile, taskName);
  }

  /**
   * The files to run a file-dependent task on when the given file changes. Without dependency
   * information (no dependency finder is registered here) that is the file itself.
   */
  @NotNull
  public static List<VirtualFile> findRoots(@NotNull VirtualFile file, @NotNull Project project, @NotNull TaskOptions options) {
    return Collections.singletonList(file);
  }

  public static String getPresentableNames(List<TaskOptions> options) {
    // An empty list gives an empty string; tasks A and B give "A, B".
    return options.stream().map(TaskOptions::getName).collect(Collectors.joining(", "));
  }

  /** The path of relativePath (parts split by separator) resolved against basePath, "." and ".." removed. */
  public static String getPathByRelativePath(String basePath, String relativePath, String separator) {
    // The separator is replaced as literal text, not as a regex. With basePath /p/src,
    // relativePath ..\out\a.js and separator \, the result is /p/out/a.js, and Windows backslashes
    // become slashes. An absolute relativePath replaces basePath entirely, because that is what
    // resolve does.
    return FileUtil.toSystemIndependentName(Paths.get(basePath).resolve(relativePath.replace(separator, "/")).normalize().toString());
  }
}
