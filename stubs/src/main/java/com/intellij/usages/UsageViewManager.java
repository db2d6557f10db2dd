// Stand-in for the host IDE's UsageViewManager: a usage view is printed.
package com.intellij.usages;

import com.intellij.openapi.project.Project;

public class UsageViewManager {
  private static final UsageViewManager INSTANCE = new UsageViewManager();

  public static UsageViewManager getInstance(Project project) {
    return INSTANCE;
  }

  public UsageView showUsages(UsageTarget[] targets, Usage[] usages, UsageViewPresentation presentation) {
    System.out.println(presentation.getTabText() + ": " + presentation.getCodeUsagesString());
    for (Usage usage : usages) System.out.println("  " + usage);
    return () -> presentation;
  }
}
