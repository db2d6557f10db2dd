// Stand-in for the host IDE's DocumentImpl over a string; line numbers as the host counts them ("a\n" has two lines).
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.util.TextRange;

import java.util.ArrayList;
import java.util.List;

public class DocumentImpl implements Document {
  private static long ourLastStamp;
  private String myText;
  private List<Integer> myLineStarts;
  private long myStamp;
  private final List<Marker> myMarkers = new ArrayList<>();

  /**
   * Text holding \r is kept as it is here, where the host IDE's DocumentImpl rejects it unless
   * told to accept it.
   */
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
    for (Marker marker : myMarkers) marker.changed(startOffset, endOffset, s.length());
    setText(myText.substring(0, startOffset) + s + myText.substring(endOffset));
  }

  @Override
  public synchronized RangeMarker createRangeMarker(TextRange range) {
    Marker marker = new Marker(range.getStartOffset(), range.getEndOffset());
    myMarkers.add(marker);
    return marker;
  }

  private class Marker implements RangeMarker {
    private int myStart;
    private int myEnd;

    Marker(int start, int end) {
      myStart = start;
      myEnd = end;
    }

    /** Text before the range moves it; a change inside it, or touching it, resizes it. */
    void changed(int start, int end, int newLength) {
      int delta = newLength - (end - start);
      // The host IDE's default markers differ: an insertion at the start offset moves them right,
      // and one at the end offset leaves them the same size.
      if (end <= myStart && start < myStart) {
        myStart += delta;
        myEnd += delta;
      }
      else if (start >= myStart && end <= myEnd) {
        myEnd += delta;
      }
    }

    @Override
    public Document getDocument() {
      return DocumentImpl.this;
    }

    @Override
    public int getStartOffset() {
      return myStart;
    }

    @Override
    public int getEndOffset() {
      return myEnd;
    }

    @Override
    public void dispose() {
      synchronized (DocumentImpl.this) {
        myMarkers.remove(this);
      }
    }
  }
}
