// Stand-in for the host IDE's HighlightInfo built from an annotation.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.HighlightSeverity;

public class HighlightInfo {
  public final int startOffset;
  public final int endOffset;
  private final HighlightSeverity mySeverity;
  private final String myDescription;

  private HighlightInfo(int startOffset, int endOffset, HighlightSeverity severity, String description) {
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    mySeverity = severity;
    myDescription = description;
  }

  public static HighlightInfo fromAnnotation(Annotation annotation) {
    return new HighlightInfo(annotation.getStartOffset(), annotation.getEndOffset(), annotation.getSeverity(), annotation.getMessage());
  }

  public HighlightSeverity getSeverity() {
    return mySeverity;
  }

  public String getDescription() {
    return myDescription;
  }
}
