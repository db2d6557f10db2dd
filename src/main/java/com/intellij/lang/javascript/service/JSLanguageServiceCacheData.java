/*
 * Keeps the service's side of the exchange. Each command passes through
 * updateCacheAndGetServiceObject to become the object to send. Cacheable results are stored
 * together with their answer and read back by command. As a Disposable, it is released with its
 * owner.
 */
package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.openapi.Disposable;

/**
 * What the service has been sent and answered: turns commands into the objects to send, and keeps
 * cacheable results.
 */
public interface JSLanguageServiceCacheData extends Disposable {
  <T> T getValueFromCache(JSLanguageServiceCacheableCommand<T> command);

  /** Returns null when there is nothing to send. */
  JSLanguageServiceObject updateCacheAndGetServiceObject(JSLanguageServiceCommand command);

  <T> void putCacheValue(JSLanguageServiceCacheableCommand<T> command, JSLanguageServiceAnswer answer, T result);

  void clear();
}
