// Stand-in for the host's UsageTrigger: usage statistics, which are not collected here.
package com.intellij.internal.statistic;

public final class UsageTrigger {
  private UsageTrigger() {
  }

  public static void trigger(String feature) {
  }
}
