// Stand-in for the host IDE's LocalInspectionTool, with the host's inspection pass over one file.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

import java.util.List;

public abstract class LocalInspectionTool {
  public abstract PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly, LocalInspectionToolSession session);

  /** As the host's inspection pass runs the tool: every element of the file visited, parents before children. */
  public List<ProblemDescriptor> inspect(PsiFile file) {
    ProblemsHolder holder = new ProblemsHolder(file);
    PsiElementVisitor visitor = buildVisitor(holder, true, new LocalInspectionToolSession(file));
    visit(file, visitor);
    return holder.getResults();
  }

  private static void visit(PsiElement element, PsiElementVisitor visitor) {
    element.accept(visitor);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) visit(child, visitor);
  }
}
