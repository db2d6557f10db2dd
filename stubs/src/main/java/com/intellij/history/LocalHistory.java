// Stand-in for the host IDE's LocalHistory: there is no local history here, so labels are not kept.
package com.intellij.history;

import com.intellij.openapi.project.Project;

public class LocalHistory {
  private static final LocalHistory INSTANCE = new LocalHistory();

  public static LocalHistory getInstance() {
    return INSTANCE;
  }

  public void putSystemLabel(Project project, String name) {
  }
}
