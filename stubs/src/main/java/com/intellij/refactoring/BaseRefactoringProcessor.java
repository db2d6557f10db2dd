// Stand-in for the host IDE's BaseRefactoringProcessor: run() finds the usages, then performs the refactoring on them.
package com.intellij.refactoring;

import com.intellij.openapi.project.Project;
import com.intellij.refactoring.listeners.RefactoringEventData;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;
import com.intellij.usages.UsageView;

public abstract class BaseRefactoringProcessor {
  protected final Project myProject;
  private final Runnable myPrepareSuccessfulCallback;

  protected BaseRefactoringProcessor(Project project, Runnable prepareSuccessfulCallback) {
    myProject = project;
    myPrepareSuccessfulCallback = prepareSuccessfulCallback;
  }

  protected abstract UsageViewDescriptor createUsageViewDescriptor(UsageInfo[] usages);

  protected abstract UsageInfo[] findUsages();

  protected abstract void performRefactoring(UsageInfo[] usages);

  protected abstract String getCommandName();

  /** The preview is not shown here, so there is nothing to customize. */
  protected void customizeUsagesView(UsageViewDescriptor viewDescriptor, UsageView usageView) {
  }

  protected RefactoringEventData getAfterData(UsageInfo[] usages) {
    return null;
  }

  /**
   * Unlike the IDE, run shows no preview, checks no conflicts and performs the refactoring
   * straight away; the callback runs after the usages are found and before they are changed.
   */
  public void run() {
    UsageInfo[] usages = findUsages();
    if (myPrepareSuccessfulCallback != null) myPrepareSuccessfulCallback.run();
    performRefactoring(usages);
  }
}
