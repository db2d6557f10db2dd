// Stand-in for the host IDE's CompletionResultSet: the contributors run in order; a result set passes on the items that match the identifier before the caret, can run the contributors after its own, and can stop the rest.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.util.Consumer;

import java.util.List;

public class CompletionResultSet implements Consumer<LookupElement> {
  private final List<? extends CompletionContributor> myContributors;
  private final int myNext;
  private final Consumer<? super CompletionResult> myConsumer;
  private final String myPrefix;
  private boolean myStopped;

  public CompletionResultSet(List<? extends CompletionContributor> contributors, int next, Consumer<? super CompletionResult> consumer, String prefix) {
    myContributors = contributors;
    myPrefix = prefix;
    myNext = next;
    myConsumer = consumer;
  }

  /** Runs the contributors from the given index, each with its own result set, until one stops. */
  public static void runContributors(CompletionParameters parameters, List<? extends CompletionContributor> contributors, int from,
                                     Consumer<? super CompletionResult> consumer) {
    String text = parameters.getOriginalFile().getText();
    int start = parameters.getOffset();
    while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) start--;
    String prefix = text.substring(start, parameters.getOffset());
    for (int i = from; i < contributors.size(); i++) {
      CompletionResultSet result = new CompletionResultSet(contributors, i + 1, consumer, prefix);
      contributors.get(i).fillCompletionVariants(parameters, result);
      if (result.isStopped()) return;
    }
  }

  public void addElement(LookupElement element) {
    passResult(CompletionResult.wrap(element));
  }

  @Override
  public void consume(LookupElement element) {
    addElement(element);
  }

  /** An item whose lookup string does not start with the prefix, ignoring case, is dropped. */
  public void passResult(CompletionResult result) {
    // A plain case-insensitive prefix test; the IDE matches through a PrefixMatcher, which also
    // accepts camel-hump matches.
    if (result.getLookupElement().getLookupString().regionMatches(true, 0, myPrefix, 0, myPrefix.length())) myConsumer.consume(result);
  }

  /** The later contributors' results go to the consumer instead; they are not run again. */
  public void runRemainingContributors(CompletionParameters parameters, Consumer<CompletionResult> consumer) {
    runContributors(parameters, myContributors, myNext, consumer);
    stopHere();
  }

  public void stopHere() {
    myStopped = true;
  }

  public boolean isStopped() {
    return myStopped;
  }
}
