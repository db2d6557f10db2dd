// Stand-in for the host IDE's BaseOutputReader (only its reader options).
package com.intellij.util.io;

public class BaseOutputReader {
  public static class Options {
    public static final Options BLOCKING = new Options();

    public BaseDataReader.SleepingPolicy policy() {
      return BaseDataReader.SleepingPolicy.BLOCKING;
    }

    public boolean splitToLines() {
      return true;
    }

    public boolean sendIncompleteLines() {
      return true;
    }

    public boolean withSeparators() {
      return true;
    }
  }
}
