/*
 * Gathers the elements found for one name at one place, in arrival order. A resolve reads them
 * back as a single result, as a list or as a ResolveResult array.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import java.util.ArrayList;
import java.util.List;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.ResolveResult;

/**
 * Collects the elements a resolve finds for a name, in the order found.
 */
public class ResolveResultSink {
  private final PsiElement myPlace;
  private final String myName;
  private final List<PsiElement> myResults = new ArrayList<>();

  public ResolveResultSink(PsiElement place, String name) {
    myPlace = place;
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public boolean addResult(PsiElement element) {
    myResults.add(element);
    // Always true, so a processor that returns this value keeps walking.
    return true;
  }

  /** The last element found: the nearest before the place when definitions are walked in source order. */
  public PsiElement getResult() {
    // An empty sink gives null; with results a, b, c it returns c.
    return myResults.isEmpty() ? null : myResults.get(myResults.size() - 1);
  }

  public List<PsiElement> getResults() {
    // The live list, not a copy.
    return myResults;
  }

  public ResolveResult[] getResultsAsResolveResults() {
    // Each element is wrapped in a new PsiElementResolveResult, keeping the order.
    return myResults.stream().map(PsiElementResolveResult::new).toArray(ResolveResult[]::new);
  }
}
