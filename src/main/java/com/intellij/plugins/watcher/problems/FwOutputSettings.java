/*
 * Holds a single shared instance, DEFAULT; the private constructor allows no others and the class
 * has no fields.
 */
package com.intellij.plugins.watcher.problems;

/**
 * How a file type's problems are read from task output; all file types here use the default.
 */
public final class FwOutputSettings {
  public static final FwOutputSettings DEFAULT = new FwOutputSettings();

  private FwOutputSettings() {
  }
}
