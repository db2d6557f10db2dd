/*
 * Extension point for finding the files that a file depends on. Implementations declare the file
 * extensions they accept. They report dependencies through a consumer rather than a return value,
 * and say whether outputs of those dependencies are refreshed too.
 */
package com.intellij.plugins.watcher.config;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Set;
import java.util.function.Consumer;

/**
 * Finds the files that a file of some language depends on (registered as an extension).
 */
public abstract class FileDependencyFinder {
  public static final ExtensionPointName<FileDependencyFinder> EP_NAME = ExtensionPointName.create("com.intellij.fileWatcher.dependencyFinder");

  /** Whether the outputs generated from the dependencies are refreshed after a run. */
  public abstract boolean updateGeneratedFilesOfDependencies();

  public abstract boolean accept(String extension);

  /**
   * The set is handed to consumer rather than returned, so callers cannot assume the dependencies
   * are known when this call returns.
   */
  public abstract void findDependenciesAsync(Project project, VirtualFile file, GlobalSearchScope scope, boolean recursive,
                                             Consumer<Set<VirtualFile>> consumer);
}
