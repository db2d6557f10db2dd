// Stand-in for the host IDE's PsiElement (minimal; the language model supplies the tree).
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

public interface PsiElement {
  Project getProject();

  PsiElement getParent();

  PsiFile getContainingFile();

  String getText();

  TextRange getTextRange();

  PsiElement findElementAt(int offset);
}
