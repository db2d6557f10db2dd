// Stand-in for the host IDE's usage over a UsageInfo.
package com.intellij.usages;

import com.intellij.psi.PsiElement;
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
  public boolean isValid() {
    return myUsageInfo.getElement().isValid();
  }

  /** As a usage view shows it: the line number (1-based) and the line's text. */
  @Override
  public String toString() {
    PsiElement element = myUsageInfo.getElement();
    String text = element.getContainingFile().getText();
    int offset = element.getTextRange().getStartOffset();
    int start = text.lastIndexOf('\n', offset - 1) + 1;
    int end = text.indexOf('\n', offset);
    return text.substring(0, offset).split("\n", -1).length + ": " + text.substring(start, end < 0 ? text.length() : end).trim();
  }
}
