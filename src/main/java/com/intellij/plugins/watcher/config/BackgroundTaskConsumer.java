/*
 * Base class of the taskConsumer extension point. findConsumerByFileType scans the registered
 * extensions in registration order and returns the first FileTypeBackgroundTaskConsumer bound to
 * the given type.
 */
package com.intellij.plugins.watcher.config;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.FileType;

import org.jetbrains.annotations.Nullable;

/**
 * What another plug-in knows about running watchers for its files (registered as an extension).
 */
public abstract class BackgroundTaskConsumer {
  public static final ExtensionPointName<BackgroundTaskConsumer> EP_NAME = ExtensionPointName.create("com.intellij.fileWatcher.taskConsumer");

  @Nullable
  public static FileTypeBackgroundTaskConsumer findConsumerByFileType(FileType fileType) {
    for (BackgroundTaskConsumer consumer : EP_NAME.getExtensions()) {
      // File types are compared by identity, and consumers of any other subclass are skipped. If
      // none match, the method returns null, as its annotation warns.
      if (consumer instanceof FileTypeBackgroundTaskConsumer && ((FileTypeBackgroundTaskConsumer)consumer).getFileType() == fileType) {
        return (FileTypeBackgroundTaskConsumer)consumer;
      }
    }
    return null;
  }
}
