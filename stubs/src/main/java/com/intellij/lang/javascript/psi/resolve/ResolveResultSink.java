// Stand-in for the JavaScript plug-in's ResolveResultSink: collects the declarations found for a name.
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.List;

public class ResolveResultSink {
  private final String myName;
  private final List<PsiElement> myResults = new ArrayList<>();

  public ResolveResultSink(PsiElement place, String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public void addResult(PsiElement element) {
    myResults.add(element);
  }

  public ResolveResult[] getResultsAsResolveResults() {
    return myResults.stream().map(PsiElementResolveResult::new).toArray(ResolveResult[]::new);
  }
}
