// Stand-in for the host IDE's DaemonCodeAnalyzer: highlighting passes are run by the caller here, so a restart has nothing to start.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class DaemonCodeAnalyzer {
  public static DaemonCodeAnalyzer getInstance(Project project) {
    return project.getService(DaemonCodeAnalyzer.class);
  }

  public void restart(PsiFile file) {
  }
}
