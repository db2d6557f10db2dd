// Stand-in for the JavaScript plug-in's JSInsertHandler (only the members the parts call).
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;

public class JSInsertHandler {
  public enum ForcedCompleteFunctionType { EMPTY_PARAMETERS, WITH_PARAMETERS }

  public static final Key<ForcedCompleteFunctionType> FORCED_COMPLETE_FUNCTION = Key.create("js.forced.complete.function");
  /** A function's name completed into a call. */
  public static final InsertHandler<LookupElement> DEFAULT = (context, item) -> insertBraces(context);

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
