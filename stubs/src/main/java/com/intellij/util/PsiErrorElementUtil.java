// Stand-in for the host IDE's PsiErrorElementUtil: the stand-in PSI of a file holds no error elements.
package com.intellij.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class PsiErrorElementUtil {
  public static boolean hasErrors(Project project, VirtualFile file) {
    return false;
  }
}
