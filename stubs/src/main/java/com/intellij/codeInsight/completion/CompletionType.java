// Stand-in for the host IDE's CompletionType.
package com.intellij.codeInsight.completion;

public enum CompletionType {
  BASIC, SMART
}
