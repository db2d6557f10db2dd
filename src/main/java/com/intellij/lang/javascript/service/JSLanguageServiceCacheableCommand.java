/*
 * Command whose result can be kept under a string key. Each command decides whether to store its
 * value, and whether a stored value may be reused given the file timestamps.
 */
package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;

import java.util.Map;

/**
 * A command whose result may be kept under a cache key until the files it depends on change.
 */
public interface JSLanguageServiceCacheableCommand<T> extends JSLanguageServiceCommand {
  boolean shouldSaveValueToCache();

  String getCacheKey();

  /** The map gives, per file path, the timestamp of the content last sent to the service. */
  boolean shouldGetValueFromCache(Map<String, Long> filePathToLastProcessingTimeStamp);
}
