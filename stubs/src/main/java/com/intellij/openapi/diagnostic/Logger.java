// Stand-in for the host IDE's Logger: warnings and errors to stderr; debug output when -Didea.debug=true.
package com.intellij.openapi.diagnostic;

public class Logger {
  private static final boolean DEBUG = Boolean.getBoolean("idea.debug");
  private final String myCategory;

  private Logger(String category) {
    myCategory = category;
  }

  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  public static Logger getInstance(Class<?> aClass) {
    return new Logger("#" + aClass.getName());
  }

  public boolean isDebugEnabled() {
    return DEBUG;
  }

  public boolean isTraceEnabled() {
    return false;
  }

  public void trace(String message) {
  }

  public void debug(String message) {
    if (DEBUG) System.err.println("DEBUG " + myCategory + ": " + message);
  }

  public void debug(String message, Throwable t) {
    debug(message + " " + t);
  }

  public void debug(Throwable t) {
    debug(String.valueOf(t));
  }

  public void info(String message) {
    debug(message);
  }

  public void info(String message, Throwable t) {
    debug(message, t);
  }

  public void warn(String message) {
    System.err.println("WARN " + myCategory + ": " + message);
  }

  public void warn(String message, Throwable t) {
    warn(message + " " + t);
  }

  public void warn(Throwable t) {
    warn(String.valueOf(t));
  }

  public void error(String message) {
    System.err.println("ERROR " + myCategory + ": " + message);
  }

  public void error(String message, Throwable t) {
    error(message);
    if (t != null) t.printStackTrace();
  }

  public void error(Throwable t) {
    error(String.valueOf(t), t);
  }

  public boolean assertTrue(boolean value, String message) {
    if (!value) error("Assertion failed: " + message);
    return value;
  }
}
