// Stand-in for the host IDE's StubIndexKey: names an index and gives the key an element is indexed under.
package com.intellij.psi.stubs;

import com.intellij.psi.PsiElement;

import java.util.function.Function;

public final class StubIndexKey<K, Psi extends PsiElement> {
  private final String myName;
  private final Function<PsiElement, K> myKeyOf;

  private StubIndexKey(String name, Function<PsiElement, K> keyOf) {
    myName = name;
    myKeyOf = keyOf;
  }

  /** An index whose key for an element is given by the function (null: not indexed). */
  public static <K, Psi extends PsiElement> StubIndexKey<K, Psi> createIndexKey(String name, Function<PsiElement, K> keyOf) {
    // The IDE's createIndexKey takes only a name; here each element's key comes from this
    // function.
    return new StubIndexKey<>(name, keyOf);
  }

  K keyOf(PsiElement element) {
    return myKeyOf.apply(element);
  }

  @Override
  public String toString() {
    return myName;
  }
}
