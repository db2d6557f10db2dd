// Stand-in for the host IDE's logger, over java.util.logging.
package com.intellij.openapi.diagnostic;

public class Logger {
  private final java.util.logging.Logger myLogger;

  private Logger(String category) {
    myLogger = java.util.logging.Logger.getLogger(category);
  }

  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  public void debug(String message) {
    myLogger.fine(message);
  }
}
