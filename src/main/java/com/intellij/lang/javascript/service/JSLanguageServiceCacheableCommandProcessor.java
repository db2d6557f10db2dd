/*
 * Turns a cacheable command's outcome into its result: either from a fresh answer plus the object
 * that was sent, or from a result cached earlier for that command.
 */
package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;

/**
 * The command is raw here, as the processors declare it.
 */
public interface JSLanguageServiceCacheableCommandProcessor<T> {
  T process(JSLanguageServiceCacheableCommand command, JSLanguageServiceObject object, JSLanguageServiceAnswer answer);

  T processFromCache(JSLanguageServiceCacheableCommand command, T result);
}
