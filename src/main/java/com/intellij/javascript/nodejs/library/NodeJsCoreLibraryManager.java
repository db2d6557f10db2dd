/*
 * Answers questions about Node.js core modules for a project. Module names are checked against the
 * shared catalog, a file is associated when it lies in the project scope, and no core module
 * sources are provided.
 */
package com.intellij.javascript.nodejs.library;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Node.js core library of a project: the core module names, and the project files it is
 * associated with (the project's own files, not those under node_modules).
 */
public class NodeJsCoreLibraryManager {
  @NotNull
  public static NodeJsCoreLibraryManager getInstance(@NotNull Project project) {
    // One instance per project, obtained from the project's services.
    return project.getService(NodeJsCoreLibraryManager.class);
  }

  public static boolean isCoreModuleName(@NotNull String moduleName) {
    return NodeJsCoreModulesCatalog.INSTANCE.isIncludedCoreModule(moduleName);
  }

  public static boolean isAssociatedWithNodeCoreLibrary(@Nullable PsiFile file) {
    // The original file is used so that copies made for editing still reach its virtual file. A
    // file without a virtual file is never associated.
    VirtualFile virtualFile = file == null ? null : file.getOriginalFile().getVirtualFile();
    // Only files within the project's own scope count.
    return virtualFile != null && GlobalSearchScope.projectScope(file.getProject()).contains(virtualFile);
  }

  /**
   * The file of a core module in the core library's sources. No sources are attached to the
   * library here, so there is none: core modules are told by {@link #isCoreModuleName}.
   */
  @Nullable
  public VirtualFile findCoreModuleFileByName(@NotNull String moduleName) {
    // Always null here.
    return null;
  }
}
