// Stand-in for the host IDE's UsageView.
package com.intellij.usages;

public interface UsageView {
  UsageViewPresentation getPresentation();
}
