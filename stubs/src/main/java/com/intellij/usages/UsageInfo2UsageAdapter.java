// Stand-in for the host IDE's usage over a UsageInfo.
package com.intellij.usages;

import com.intellij.usageView.UsageInfo;

public class UsageInfo2UsageAdapter implements Usage {
  private final UsageInfo myUsageInfo;

  public UsageInfo2UsageAdapter(UsageInfo usageInfo) {
    myUsageInfo = usageInfo;
  }

  public UsageInfo getUsageInfo() {
    return myUsageInfo;
  }

  @Override
  public String toString() {
    return myUsageInfo.getElement().getText();
  }
}
