// Stand-in for the host IDE's ExternalAnnotator: collectInformation, doAnnotate, apply.
package com.intellij.lang.annotation;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

public abstract class ExternalAnnotator<InitialInfoType, AnnotationResultType> {
  /**
   * Always null here, whereas the host's version calls collectInformation(file).
   */
  public InitialInfoType collectInformation(PsiFile file, Editor editor, boolean hasErrors) {
    return null;
  }

  public AnnotationResultType doAnnotate(InitialInfoType collectedInfo) {
    return null;
  }

  public void apply(PsiFile file, AnnotationResultType annotationResult, AnnotationHolder holder) {
  }
}
