// Stand-in for the host IDE's usage statistics: feature uses are counted in memory and sent nowhere.
package com.intellij.internal.statistic;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UsageTrigger {
  private static final Map<String, Integer> ourCounts = new ConcurrentHashMap<>();

  public static void trigger(String feature) {
    ourCounts.merge(feature, 1, Integer::sum);
  }
}
