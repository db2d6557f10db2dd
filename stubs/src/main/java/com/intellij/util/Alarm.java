// Stand-in for the host IDE's Alarm (only the thread choice the update queue takes).
package com.intellij.util;

public class Alarm {
  public enum ThreadToUse {SWING_THREAD, POOLED_THREAD}
}
