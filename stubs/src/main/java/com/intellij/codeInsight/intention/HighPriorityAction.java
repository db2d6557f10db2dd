// Stand-in for the host IDE's marker of intentions listed first.
package com.intellij.codeInsight.intention;

public interface HighPriorityAction {
}
