/*
 * Turns the service's answer to a command, together with the object that was sent, into a result
 * of type T.
 */
package com.intellij.lang.javascript.service;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceAnswer;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;

public interface JSLanguageServiceCommandResultProcessor<T> {
  T process(JSLanguageServiceObject serviceObject, JSLanguageServiceAnswer answer);
}
