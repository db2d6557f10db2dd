// Stand-in for the host IDE's PsiModificationTracker: nothing is cached here (see CachedValuesManager).
package com.intellij.psi.util;

import com.intellij.openapi.util.ModificationTracker;

public interface PsiModificationTracker {
  /**
   * This is always zero, while the IDE's counts every PSI change.
   */
  Object MODIFICATION_COUNT = (ModificationTracker)() -> 0;
}
