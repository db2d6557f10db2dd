/*
 * Extension point whose implementations receive the output files a task refreshed, together with
 * the data context, the source file and the task's options.
 */
package com.intellij.plugins.watcher.config;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.plugins.watcher.model.TaskOptions;

import java.util.List;

/**
 * Told of the output files a task refreshed (registered as an extension).
 */
public abstract class OutputFilesHandler {
  public static final ExtensionPointName<OutputFilesHandler> EP_NAME = ExtensionPointName.create("com.intellij.fileWatcher.outputFilesHandler");

  /**
   * Implementations get the list as given and should not assume it is non-empty.
   */
  public abstract void handleRefresh(DataContext dataContext, VirtualFile file, TaskOptions options, List<VirtualFile> outputFiles);
}
