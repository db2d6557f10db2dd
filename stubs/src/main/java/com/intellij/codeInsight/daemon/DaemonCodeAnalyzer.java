// Stand-in for the host IDE's DaemonCodeAnalyzer: no editor highlights files here, so a restart has nothing to redo.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class DaemonCodeAnalyzer {
  private static final DaemonCodeAnalyzer INSTANCE = new DaemonCodeAnalyzer();

  public static DaemonCodeAnalyzer getInstance(Project project) {
    return INSTANCE;
  }

  /**
   * Empty here, while the IDE re-runs highlighting of the file.
   */
  public void restart(PsiFile file) {
  }
}
