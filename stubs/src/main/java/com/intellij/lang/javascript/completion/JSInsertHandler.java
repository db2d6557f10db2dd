// Stand-in for the JavaScript plug-in's JSInsertHandler (only the members the parts call).
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.psi.PsiElement;

public class JSInsertHandler {
  /** Whether the text at the element already opens a call. */
  public static boolean weAreNearCall(PsiElement element, char completionChar) {
    return element != null && element.getText().startsWith("(");
  }

  /** Inserts "()" after the completed name; the caret stays after the name. */
  public static void insertBraces(InsertionContext context) {
    context.getDocument().insertString(context.getTailOffset(), "()");
    context.getEditor().getCaretModel().moveToOffset(context.getTailOffset());
  }
}
