// Stand-in for the host IDE's StubIndexKey: an index, here the search it stands for over one file.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiFile;
import java.util.Collection;
import java.util.function.BiFunction;

public final class StubIndexKey<K, P> {
  final BiFunction<K, PsiFile, Collection<? extends P>> mySearch;

  public StubIndexKey(BiFunction<K, PsiFile, Collection<? extends P>> search) {
    mySearch = search;
  }
}
