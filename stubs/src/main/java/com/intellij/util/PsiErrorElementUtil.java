// Stand-in for the host IDE's PsiErrorElementUtil: whether the parser finds syntax errors in a JavaScript/TypeScript file.
package com.intellij.util;

import com.intellij.lang.javascript.psi.impl.JSFileImpl;
import com.intellij.lang.javascript.psi.impl.JSTreeBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

public final class PsiErrorElementUtil {
  public static boolean hasErrors(Project project, VirtualFile file) {
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    // Non-JavaScript files give false here; the IDE checks files of any language.
    return psiFile instanceof JSFileImpl && JSTreeBuilder.hasSyntaxErrors(psiFile.getName(), psiFile.getText());
  }
}
