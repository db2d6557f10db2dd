// Stand-in for the host IDE's MutableLookupElement: a lookup item that a later contributor may still bold and raise.
package com.intellij.codeInsight.lookup;

public interface MutableLookupElement {
  MutableLookupElement setBold();

  MutableLookupElement setPriority(double priority);
}
