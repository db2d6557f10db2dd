/*
 * Same fix as the dependencies one, writing into devDependencies instead; the name shown to the
 * user changes with the section.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/** Records an installed module in the "devDependencies" of the nearest package.json. */
public class RecordModuleIntoDevPackageJsonQuickFix extends RecordModuleIntoDepPackageJsonQuickFix {
  public RecordModuleIntoDevPackageJsonQuickFix(@NotNull String moduleName, @NotNull Collection<VirtualFile> packageJsonFiles) {
    super(moduleName, packageJsonFiles, "devDependencies");
  }
}
