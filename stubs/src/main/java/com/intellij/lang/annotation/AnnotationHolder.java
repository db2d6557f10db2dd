// Stand-in for the host IDE's AnnotationHolder: records the annotations created.
package com.intellij.lang.annotation;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public class AnnotationHolder {
  private final List<Annotation> myAnnotations = new ArrayList<>();

  /**
   * Unlike the host's AnnotationHolder, an interface without this getter, this stub keeps every
   * annotation created here in this list.
   */
  public List<Annotation> getAnnotations() {
    return myAnnotations;
  }

  private Annotation create(TextRange range, HighlightSeverity severity, String message) {
    Annotation annotation = new Annotation(range.getStartOffset(), range.getEndOffset(), severity, message);
    myAnnotations.add(annotation);
    return annotation;
  }

  public Annotation createErrorAnnotation(PsiElement element, String message) {
    return create(element.getTextRange(), HighlightSeverity.ERROR, message);
  }

  public Annotation createErrorAnnotation(TextRange range, String message) {
    return create(range, HighlightSeverity.ERROR, message);
  }

  public Annotation createWarningAnnotation(PsiElement element, String message) {
    return create(element.getTextRange(), HighlightSeverity.WARNING, message);
  }

  public Annotation createWarningAnnotation(TextRange range, String message) {
    return create(range, HighlightSeverity.WARNING, message);
  }
}
