/*
 * Narrows the task consumer to a single file type. BackgroundTaskConsumer.findConsumerByFileType
 * matches on getFileType, and the other methods say when a task may run and how its output is
 * parsed.
 */
package com.intellij.plugins.watcher.config;

import com.intellij.execution.configuration.EnvironmentVariablesData;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.problems.FwOutputSettings;

import org.jetbrains.annotations.Nullable;

/**
 * A consumer for the files of one file type.
 */
public abstract class FileTypeBackgroundTaskConsumer extends BackgroundTaskConsumer {
  /**
   * Compared by identity when consumers are looked up, so the same FileType instance must be
   * returned every time.
   */
  public abstract FileType getFileType();

  /** Whether a task can run on the file with the given environment. */
  public abstract boolean isAvailable(VirtualFile file, EnvironmentVariablesData envData);

  /** How problems are read from the output; null for the default. */
  @Nullable
  public abstract FwOutputSettings getOutputSettings();
}
