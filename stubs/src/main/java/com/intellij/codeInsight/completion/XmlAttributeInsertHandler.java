// Stand-in for the host IDE's XmlAttributeInsertHandler: a chosen attribute name gets `=""`, the caret between the quotes.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.editor.Editor;

public class XmlAttributeInsertHandler implements InsertHandler<LookupElement> {
  public static final XmlAttributeInsertHandler INSTANCE = new XmlAttributeInsertHandler();

  @Override
  public void handleInsert(InsertionContext context, LookupElement item) {
    Editor editor = context.getEditor();
    int caret = editor.getCaretModel().getOffset();
    CharSequence chars = editor.getDocument().getCharsSequence();
    if (caret >= chars.length() || chars.charAt(caret) != '=') editor.getDocument().insertString(caret, "=\"\"");
    editor.getCaretModel().moveToOffset(caret + 2);
  }
}
