// Stand-in for the host IDE's EnvironmentUtil: $NAME$ in a variable's value becomes the parent's value of NAME.
package com.intellij.util;

import java.util.Map;

public final class EnvironmentUtil {
  public static void inlineParentOccurrences(Map<String, String> envs) {
    for (Map.Entry<String, String> entry : envs.entrySet()) {
      String parentValue = System.getenv(entry.getKey());
      if (parentValue != null) entry.setValue(entry.getValue().replace("$" + entry.getKey() + "$", parentValue));
    }
  }
}
