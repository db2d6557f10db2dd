// Stand-in for the host IDE's HintManager: a question hint is printed and kept until the user (the caller) accepts it.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;

public class HintManager {
  private static final HintManager INSTANCE = new HintManager();
  private QuestionAction myQuestion;

  public static HintManager getInstance() {
    return INSTANCE;
  }

  public void showQuestionHint(Editor editor, String hintText, int offset1, int offset2, QuestionAction action) {
    System.out.println("hint at " + offset1 + "-" + offset2 + ": " + hintText);
    myQuestion = action;
  }

  /** The question hint shown last, taken away: what the user accepts, or null. */
  public QuestionAction takeQuestionHint() {
    QuestionAction question = myQuestion;
    myQuestion = null;
    return question;
  }
}
