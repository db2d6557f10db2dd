// Stand-in for the host IDE's CompletionContributor: the providers extended for a pattern of the position run in turn.
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

public abstract class CompletionContributor {
  private final List<Object[]> myProviders = new ArrayList<>();

  public void extend(CompletionType type, ElementPattern<?> place, CompletionProvider<CompletionParameters> provider) {
    myProviders.add(new Object[]{type, place, provider});
  }

  /** Each provider whose pattern accepts the position adds its items, until the result set is stopped. */
  @SuppressWarnings("unchecked")
  public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
    for (Object[] provider : myProviders) {
      if (result.isStopped()) return;
      ProcessingContext context = new ProcessingContext();
      // The completion type given to extend is never checked here, whereas the IDE runs only the
      // providers registered for the parameters' completion type.
      if (((ElementPattern<?>)provider[1]).accepts(parameters.getPosition(), context)) {
        ((CompletionProvider<CompletionParameters>)provider[2]).addCompletions(parameters, context, result);
      }
    }
  }
}
