// Stand-in for the host IDE's CompletionResultSet: the contributors run in order; a result set passes items on, can run the contributors after its own, and can stop the rest.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.util.Consumer;

import java.util.List;

public class CompletionResultSet implements Consumer<LookupElement> {
  private final List<? extends CompletionContributor> myContributors;
  private final int myNext;
  private final Consumer<? super CompletionResult> myConsumer;
  private boolean myStopped;

  public CompletionResultSet(List<? extends CompletionContributor> contributors, int next, Consumer<? super CompletionResult> consumer) {
    myContributors = contributors;
    myNext = next;
    myConsumer = consumer;
  }

  /** Runs the contributors from the given index, each with its own result set, until one stops. */
  public static void runContributors(CompletionParameters parameters, List<? extends CompletionContributor> contributors, int from,
                                     Consumer<? super CompletionResult> consumer) {
    for (int i = from; i < contributors.size(); i++) {
      CompletionResultSet result = new CompletionResultSet(contributors, i + 1, consumer);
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

  public void passResult(CompletionResult result) {
    myConsumer.consume(result);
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
