// Stand-in for the host IDE's CachedValuesManager: dependencies are not tracked, so each value is computed on every read.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;

public class CachedValuesManager {
  private static final CachedValuesManager INSTANCE = new CachedValuesManager();

  public static CachedValuesManager getManager(Project project) {
    return INSTANCE;
  }

  public <T> CachedValue<T> createCachedValue(CachedValueProvider<T> provider, boolean trackValue) {
    return () -> provider.compute().getValue();
  }

  /**
   * The holder and key are ignored, so nothing is stored on the holder, unlike the IDE.
   */
  public <T, P> T getParameterizedCachedValue(UserDataHolder holder, Key<ParameterizedCachedValue<T, P>> key,
                                             ParameterizedCachedValueProvider<T, P> provider, boolean trackValue, P parameter) {
    return provider.compute(parameter).getValue();
  }

  public static <T> T getCachedValue(PsiElement element, CachedValueProvider<T> provider) {
    return provider.compute().getValue();
  }
}
