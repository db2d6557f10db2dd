// Stand-in for the host IDE's RangeMarker: a range of a document that follows its edits.
package com.intellij.openapi.editor;

public interface RangeMarker {
  Document getDocument();

  int getStartOffset();

  int getEndOffset();

  void dispose();
}
