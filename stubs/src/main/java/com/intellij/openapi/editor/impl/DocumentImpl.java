// Stand-in for the host IDE's DocumentImpl over a string; line numbers as the host counts them ("a\n" has two lines).
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;

import java.util.ArrayList;
import java.util.List;

public class DocumentImpl implements Document {
  private static long ourLastStamp;
  private String myText;
  private List<Integer> myLineStarts;
  private long myStamp;

  public DocumentImpl(CharSequence text) {
    myText = text.toString();
    changed();
  }

  private static synchronized long nextStamp() {
    ourLastStamp = Math.max(ourLastStamp + 1, System.currentTimeMillis());
    return ourLastStamp;
  }

  private void changed() {
    myStamp = nextStamp();
    List<Integer> starts = new ArrayList<>();
    starts.add(0);
    for (int i = 0; i < myText.length(); i++) {
      if (myText.charAt(i) == '\n') starts.add(i + 1);
    }
    myLineStarts = starts;
  }

  @Override
  public synchronized String getText() {
    return myText;
  }

  @Override
  public synchronized int getLineCount() {
    return myLineStarts.size();
  }

  @Override
  public synchronized int getLineNumber(int offset) {
    int line = 0;
    while (line + 1 < myLineStarts.size() && myLineStarts.get(line + 1) <= offset) line++;
    return line;
  }

  @Override
  public synchronized int getLineStartOffset(int line) {
    return myLineStarts.get(line);
  }

  @Override
  public synchronized int getLineEndOffset(int line) {
    return line + 1 < myLineStarts.size() ? myLineStarts.get(line + 1) - 1 : myText.length();
  }

  @Override
  public synchronized long getModificationStamp() {
    return myStamp;
  }

  @Override
  public synchronized void setText(CharSequence text) {
    myText = text.toString();
    changed();
  }

  @Override
  public synchronized void insertString(int offset, CharSequence s) {
    replaceString(offset, offset, s);
  }

  @Override
  public synchronized void replaceString(int startOffset, int endOffset, CharSequence s) {
    setText(myText.substring(0, startOffset) + s + myText.substring(endOffset));
  }
}
