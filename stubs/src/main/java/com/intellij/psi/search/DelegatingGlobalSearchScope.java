// Stand-in for the host IDE's DelegatingGlobalSearchScope: a scope of another scope's files, to narrow by overriding.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;

/**
 * Only contains goes to the base scope, unlike IntelliJ's.
 */
public class DelegatingGlobalSearchScope extends GlobalSearchScope {
  private final GlobalSearchScope myBaseScope;

  public DelegatingGlobalSearchScope(GlobalSearchScope baseScope) {
    super(baseScope.getProject());
    myBaseScope = baseScope;
  }

  @Override
  public boolean contains(VirtualFile file) {
    return myBaseScope.contains(file);
  }
}
