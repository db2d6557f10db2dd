// Stand-in for the host IDE's formatter: the text stays as the edits left it (they already put statements on lines).
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class CodeStyleManager {
  private static final CodeStyleManager INSTANCE = new CodeStyleManager();

  public static CodeStyleManager getInstance(Project project) {
    return INSTANCE;
  }

  public PsiElement reformat(PsiElement element) {
    // Changes nothing, unlike IntelliJ's formatter.
    return element;
  }

  public void reformatRange(PsiElement element, int startOffset, int endOffset) {
  }
}
