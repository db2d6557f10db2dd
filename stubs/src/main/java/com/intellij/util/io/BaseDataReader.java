// Stand-in for the host IDE's BaseDataReader (only the sleeping policy type).
package com.intellij.util.io;

public class BaseDataReader {
  public enum SleepingPolicy {SIMPLE, BLOCKING}
}
