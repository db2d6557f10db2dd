/*
 * Two lookups over the virtual file system: canBeRequired walks from a folder upward looking for a
 * node_modules that holds the file, and findPackageJson picks the package.json nearest above a
 * file. Both accept only a strict containment, so a folder never counts as holding itself.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeModuleUtil {
  /**
   * The node_modules folder through which node finds the file when it is required from a module in
   * the folder: the folder's own node_modules, or (with lookInParents) one in a folder above it.
   * Null when the file lies in none of them.
   */
  @Nullable
  public static VirtualFile canBeRequired(@NotNull Project project, @NotNull VirtualFile folder, @NotNull PsiFile file, boolean lookInParents) {
    // getOriginalFile maps a non-physical copy to its real file; a file with no virtual file gives
    // null.
    VirtualFile virtualFile = file.getOriginalFile().getVirtualFile();
    if (virtualFile == null) return null;
    // Without lookInParents the loop runs once. Example: for folder /p/src and file
    // /p/node_modules/x/i.js, /p/src has no match, and /p gives /p/node_modules.
    for (VirtualFile dir = folder; dir != null; dir = lookInParents ? dir.getParent() : null) {
      VirtualFile modules = dir.findChild("node_modules");
      if (modules != null && VfsUtilCore.isAncestor(modules, virtualFile, true)) return modules;
    }
    return null;
  }

  /** Of the package.json files, the one nearest above the element's file, else the first; null if there are none. */
  @Nullable
  static VirtualFile findPackageJson(@Nullable PsiFile file, @NotNull Collection<VirtualFile> packageJsonFiles) {
    VirtualFile virtualFile = file == null ? null : file.getOriginalFile().getVirtualFile();
    VirtualFile nearest = null;
    for (VirtualFile packageJson : packageJsonFiles) {
      if (virtualFile != null && VfsUtilCore.isAncestor(packageJson.getParent(), virtualFile, true) &&
          (nearest == null || VfsUtilCore.isAncestor(nearest.getParent(), packageJson, true))) {
        nearest = packageJson;
      }
    }
    // When no package.json holds the file, the first in the collection's iteration order is used.
    return nearest != null ? nearest : packageJsonFiles.isEmpty() ? null : packageJsonFiles.iterator().next();
  }
}
