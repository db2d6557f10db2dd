/*
 * Scope processor that gathers every element whose name equals the given name, or every element
 * when the name is null. Results are kept in the order execute is called. Subclasses change what
 * counts as a match by overriding nameMatches.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the declarations of a name (of every name for a null name) fed to it.
 */
public class ResolveProcessor implements PsiScopeProcessor {
  protected final String myName;
  protected final PsiElement myPlace;
  private final List<PsiElement> myResults = new ArrayList<>();
  private boolean myToProcessMembers;
  /**
   * Hierarchy processing is on by default, member processing off.
   */
  private boolean myToProcessHierarchy = true;
  private boolean myLocalResolve;

  public ResolveProcessor(String name) {
    // Without a place, the place stays null.
    this(name, null);
  }

  public ResolveProcessor(String name, PsiElement place) {
    myName = name;
    myPlace = place;
  }

  public void setToProcessMembers(boolean toProcessMembers) {
    myToProcessMembers = toProcessMembers;
  }

  public void setToProcessHierarchy(boolean toProcessHierarchy) {
    myToProcessHierarchy = toProcessHierarchy;
  }

  public void setLocalResolve(boolean localResolve) {
    myLocalResolve = localResolve;
  }

  protected boolean nameMatches(PsiElement element) {
    // Only a PsiNamedElement can match a non-null name: the name "foo" matches a named element
    // called foo but never an unnamed node.
    return myName == null || element instanceof PsiNamedElement && myName.equals(((PsiNamedElement)element).getName());
  }

  @Override
  public boolean execute(PsiElement element, ResolveState state) {
    if (nameMatches(element)) myResults.add(element);
    // Returning true keeps the walk going, so every match is gathered.
    return true;
  }

  public List<PsiElement> getResults() {
    // The live list is returned, not a copy, so callers see later additions.
    return myResults;
  }
}
