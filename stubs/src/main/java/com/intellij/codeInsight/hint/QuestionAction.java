// Stand-in for the host IDE's QuestionAction: what accepting a question hint does.
package com.intellij.codeInsight.hint;

public interface QuestionAction {
  boolean execute();
}
