// Stand-in for the host IDE's UsageView.
package com.intellij.usages;

import java.util.Set;

public interface UsageView {
  UsageViewPresentation getPresentation();

  Set<Usage> getUsages();
}
