/*
 * Lower layer of the service: connect starts the process, then each command goes out with its JSON
 * data and its answers go to the given consumer. The token that sendCommand returns can cancel a
 * pending command.
 */
package com.intellij.lang.javascript.service.protocol;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.Disposable;

/**
 * Starts the service process and carries commands to it and answers back.
 */
public interface JSLanguageServiceProtocol extends Disposable {
  /** Returns null when the process cannot be started or does not get ready. */
  ProcessHandler connect() throws Exception;

  /** Returns a token for cancelCommand. */
  Object sendCommand(JSLanguageServiceCommand command, String jsonData, JSLanguageServiceAnswerConsumer consumer) throws Exception;

  void cancelCommand(Object cancellationToken);

  String getInitializeError();
}
