/*
 * Contract for a language service that runs as a separate process. Callers send commands and get
 * futures or callbacks with the processed answers. Cacheable commands may be answered from a cache
 * instead. The state tells whether the process is starting, running, failed or disposed.
 */
package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Key;
import com.intellij.util.Consumer;

import java.util.concurrent.Future;

/**
 * An external language service process: commands go in, JSON answers come back.
 */
public interface JSLanguageService extends Disposable {
  /** Marks files written by the service, so they are neither annotated nor compiled again. */
  Key<Boolean> GENERATED_FILE_MARKER = Key.create("JSLanguageService.generated.file");

  enum State {STARTING, STARTED, ERROR_OR_TIMEOUT, DISPOSED}

  State getState();

  <T> Future<T> executeWithCache(JSLanguageServiceCacheableCommand<T> input, JSLanguageServiceCacheableCommandProcessor<T> processor);

  <T> Future<T> execute(JSLanguageServiceCommand command, JSLanguageServiceCommandResultProcessor<T> processor);

  /**
   * Gives nothing to wait on; the consumer receives the raw answer instead of a processed result.
   */
  void executeNoBlocking(JSLanguageServiceCommand command, Consumer<JSLanguageServiceAnswer> consumer);

  void resetCaches();
}
