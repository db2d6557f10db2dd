package com.intellij.lang.typescript.tsconfig;

import com.intellij.openapi.vfs.VirtualFile;

/**
 * A tsconfig.json: which files it compiles.
 */
public interface TypeScriptConfig {
  VirtualFile getConfigFile();

  /** Whether the file is one of the config's files (its "files", or "include" less "exclude"). */
  boolean accept(VirtualFile file);

  boolean isCompileOnSave();
}
