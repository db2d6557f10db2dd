// Stand-in for the host IDE's Document: text with a line index and a modification stamp.
package com.intellij.openapi.editor;

import com.intellij.openapi.util.TextRange;

public interface Document {
  String getText();

  int getLineCount();

  int getLineNumber(int offset);

  int getLineStartOffset(int line);

  int getLineEndOffset(int line);

  long getModificationStamp();

  void setText(CharSequence text);

  void insertString(int offset, CharSequence s);

  void replaceString(int startOffset, int endOffset, CharSequence s);

  default int getTextLength() {
    return getText().length();
  }

  default CharSequence getCharsSequence() {
    return getText();
  }

  /** A range that follows the text through later edits. */
  RangeMarker createRangeMarker(TextRange range);
}
