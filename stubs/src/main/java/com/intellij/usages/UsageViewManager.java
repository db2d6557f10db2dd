// Stand-in for the host IDE's UsageViewManager: a project's usage views are recorded and printed.
package com.intellij.usages;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class UsageViewManager {
  private final List<UsageView> myViews = new ArrayList<>();

  public static UsageViewManager getInstance(Project project) {
    return project.getService(UsageViewManager.class);
  }

  public UsageView showUsages(UsageTarget[] targets, Usage[] usages, UsageViewPresentation presentation) {
    // Prints the title and each valid usage to standard output instead of opening a usage view;
    // the targets are ignored.
    System.out.println(presentation.getTabText() + ": " + presentation.getCodeUsagesString());
    Set<Usage> shown = new LinkedHashSet<>();
    for (Usage usage : usages) if (usage.isValid()) shown.add(usage);
    for (Usage usage : shown) System.out.println("  " + usage);
    UsageView view = new UsageView() {
      @Override
      public UsageViewPresentation getPresentation() {
        return presentation;
      }

      @Override
      public Set<Usage> getUsages() {
        return shown;
      }
    };
    myViews.add(view);
    return view;
  }

  /** The views shown so far, the latest last. */
  public List<UsageView> getShownViews() {
    return myViews;
  }
}
