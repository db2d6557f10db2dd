/*
 * Callback that receives each answer the service sends back for a command.
 */
package com.intellij.lang.javascript.service.protocol;

public interface JSLanguageServiceAnswerConsumer {
  void consume(JSLanguageServiceAnswer answer);
}
