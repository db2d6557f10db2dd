// Stand-in for the host IDE's PrefixMatcher.
package com.intellij.codeInsight.completion;

public abstract class PrefixMatcher {
  public abstract String getPrefix();

  public abstract boolean prefixMatches(String name);
}
