/*
 * Picks a file's tsconfig through the project's TypeScriptConfigService. The PSI variant first
 * resolves the PSI file's project and virtual file.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.Collection;

public class TypeScriptConfigUtil {
  /** The first config that includes the file, or null. */
  public static TypeScriptConfig getConfigForFile(Project project, VirtualFile file) {
    if (file == null) return null;
    Collection<TypeScriptConfig> configs = TypeScriptConfigService.Provider.get(project).getConfigInclude(file);
    // Which config counts as first depends on the iteration order of the collection the service
    // returns.
    return configs.isEmpty() ? null : configs.iterator().next();
  }

  public static TypeScriptConfig getConfigForPsiFile(PsiFile file) {
    // A PSI file that exists only in memory has no virtual file, so this returns null through the
    // null check above.
    return getConfigForFile(file.getProject(), file.getVirtualFile());
  }
}
