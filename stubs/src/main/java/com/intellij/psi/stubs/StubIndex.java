// Stand-in for the host IDE's StubIndex: an index is a walk of the scope's JavaScript files.
package com.intellij.psi.stubs;

import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;

public class StubIndex {
  private static final StubIndex INSTANCE = new StubIndex();

  public static StubIndex getInstance() {
    return INSTANCE;
  }

  /** False when the processor stopped. */
  public <K, P extends PsiElement> boolean processElements(StubIndexKey<K, ? super P> key, K name, Project project, GlobalSearchScope scope,
                                                          Class<P> aClass, Processor<? super P> processor) {
    for (PsiFile file : JSResolveUtil.getFiles(scope)) {
      for (Object element : key.mySearch.apply(name, file)) {
        if (aClass.isInstance(element) && !processor.process(aClass.cast(element))) return false;
      }
    }
    return true;
  }
}
