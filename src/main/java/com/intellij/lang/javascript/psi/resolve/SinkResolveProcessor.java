/*
 * Resolve processor whose matches go to a shared sink instead of its own list, so getResult and
 * getResults read the sink. Definition expressions are matched by their whole text rather than by
 * name.
 */
package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import java.util.List;

/**
 * A resolve of a name whose results go to a sink; it may also take the assignments (definitions) of the name.
 */
public class SinkResolveProcessor<T extends ResolveResultSink> extends ResolveProcessor {
  private final T mySink;
  private final boolean myToProcessDefinitions;

  public SinkResolveProcessor(String name, T sink) {
    // Definitions are not taken unless asked for.
    this(name, false, sink);
  }

  public SinkResolveProcessor(String name, boolean toProcessDefinitions, T sink) {
    super(name);
    mySink = sink;
    myToProcessDefinitions = toProcessDefinitions;
  }

  public boolean isToProcessDefinitions() {
    return myToProcessDefinitions;
  }

  @Override
  protected boolean nameMatches(PsiElement element) {
    // A definition expression matches only when its full text equals the name: the text "a.b"
    // never equals "b". With a null name, equals is false, so definitions never match, while other
    // elements all match.
    return element instanceof JSDefinitionExpression ? element.getText().equals(myName) : super.nameMatches(element);
  }

  @Override
  public boolean execute(PsiElement element, ResolveState state) {
    // A non-match is skipped with true. A match returns the sink's answer, so a sink whose
    // addResult returns false stops the walk.
    return !nameMatches(element) || mySink.addResult(element);
  }

  public PsiElement getResult() {
    return mySink.getResult();
  }

  @Override
  public List<PsiElement> getResults() {
    // Reads the sink, not the inherited list, which stays empty because execute never adds to it.
    return mySink.getResults();
  }
}
