/*
 * Arguments naming a file and, optionally, the tsconfig to use for it.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;

import java.util.Objects;

/**
 * A file, or a tsconfig file, by normalized path.
 */
public class TypeScriptFileWithConfigArgs implements JSLanguageServiceObject {
  public String file;
  public String tsConfig;

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof TypeScriptFileWithConfigArgs)) return false;
    TypeScriptFileWithConfigArgs that = (TypeScriptFileWithConfigArgs)o;
    // Two null paths count as equal. hashCode uses the same two fields, so equal args hash alike.
    return Objects.equals(file, that.file) && Objects.equals(tsConfig, that.tsConfig);
  }

  @Override
  public int hashCode() {
    return Objects.hash(file, tsConfig);
  }
}
