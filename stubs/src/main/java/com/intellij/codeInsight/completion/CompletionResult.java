// Stand-in for the host IDE's CompletionResult: a lookup item passed between contributors.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public class CompletionResult {
  private final LookupElement myLookupElement;

  private CompletionResult(LookupElement lookupElement) {
    myLookupElement = lookupElement;
  }

  public static CompletionResult wrap(LookupElement lookupElement) {
    return new CompletionResult(lookupElement);
  }

  public LookupElement getLookupElement() {
    return myLookupElement;
  }

  /**
   * Unlike the host's, no prefix matcher or sorter carries over.
   */
  public CompletionResult withLookupElement(LookupElement element) {
    return new CompletionResult(element);
  }
}
