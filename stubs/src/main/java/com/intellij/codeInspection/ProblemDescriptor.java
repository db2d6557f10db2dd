// Stand-in for the host IDE's ProblemDescriptor: a problem reported on an element.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

public interface ProblemDescriptor {
  PsiElement getPsiElement();

  default String getDescriptionTemplate() {
    return "";
  }

  default LocalQuickFix[] getFixes() {
    return new LocalQuickFix[0];
  }
}
