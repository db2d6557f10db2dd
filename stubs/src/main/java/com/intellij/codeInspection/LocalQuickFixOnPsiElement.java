// Stand-in for the host IDE's LocalQuickFixOnPsiElement: a fix bound to the elements it was made for.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public abstract class LocalQuickFixOnPsiElement implements LocalQuickFix {
  /**
   * Kept as a plain reference, unlike the IDE's smart pointer, which can find the element again
   * after its file is reparsed.
   */
  private final PsiElement myStartElement;
  private final PsiElement myEndElement;

  protected LocalQuickFixOnPsiElement(PsiElement element) {
    this(element, element);
  }

  protected LocalQuickFixOnPsiElement(PsiElement startElement, PsiElement endElement) {
    myStartElement = startElement;
    myEndElement = endElement;
  }

  /** The element, while it is still in its file. */
  public PsiElement getStartElement() {
    return myStartElement != null && myStartElement.isValid() ? myStartElement : null;
  }

  public PsiElement getEndElement() {
    return myEndElement != null && myEndElement.isValid() ? myEndElement : null;
  }

  public abstract String getText();

  @Override
  public String getName() {
    return getText();
  }

  public abstract void invoke(Project project, PsiFile file, PsiElement startElement, PsiElement endElement);

  @Override
  public void applyFix(Project project, ProblemDescriptor descriptor) {
    PsiElement start = getStartElement();
    PsiElement end = getEndElement();
    if (start != null && end != null) invoke(project, start.getContainingFile(), start, end);
  }
}
