// Stand-in for the host IDE's PsiElement: a part of a parsed file.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

public interface PsiElement {
  default Project getProject() {
    return getContainingFile().getProject();
  }

  default PsiFile getContainingFile() {
    return null;
  }

  default TextRange getTextRange() {
    return null;
  }

  default String getText() {
    return null;
  }
}
