/*
 * Read-only view of a parsed tsconfig, implemented by TypeScriptConfigImpl. Callers match files
 * through accept and read module settings through getBaseUrl and getPaths.
 */
package com.intellij.lang.typescript.tsconfig;

import com.intellij.lang.javascript.frameworks.modules.JSModulePathSubstitution;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;

/**
 * A tsconfig.json: which files it compiles.
 */
public interface TypeScriptConfig {
  VirtualFile getConfigFile();

  /** Whether the file is one of the config's files (its "files", or "include" less "exclude"). */
  boolean accept(VirtualFile file);

  /**
   * The top-level compileOnSave flag; it is false when absent.
   */
  boolean isCompileOnSave();

  /** The folder of compilerOptions.baseUrl, or null. */
  VirtualFile getBaseUrl();

  /** compilerOptions.paths: each pattern with the paths it maps to. */
  List<JSModulePathSubstitution> getPaths();
}
