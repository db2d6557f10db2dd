// Stand-in for the host IDE's Annotation: severity, range, message and highlight type.
package com.intellij.lang.annotation;

import com.intellij.codeInspection.ProblemHighlightType;

public class Annotation {
  private final int myStartOffset;
  private final int myEndOffset;
  private final HighlightSeverity mySeverity;
  private final String myMessage;
  private ProblemHighlightType myHighlightType = ProblemHighlightType.GENERIC_ERROR_OR_WARNING;

  public Annotation(int startOffset, int endOffset, HighlightSeverity severity, String message) {
    myStartOffset = startOffset;
    myEndOffset = endOffset;
    mySeverity = severity;
    myMessage = message;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public int getEndOffset() {
    return myEndOffset;
  }

  public HighlightSeverity getSeverity() {
    return mySeverity;
  }

  public String getMessage() {
    return myMessage;
  }

  /**
   * Stored only: unlike the host's Annotation, this stub has no getHighlightType to read the value
   * back.
   */
  public void setHighlightType(ProblemHighlightType highlightType) {
    myHighlightType = highlightType;
  }

  @Override
  public String toString() {
    return mySeverity + " (" + myStartOffset + "," + myEndOffset + ") " + myMessage;
  }
}
