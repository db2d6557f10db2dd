/*
 * Arguments for compiling one file: they extend the file-and-config arguments with a flag that
 * asks for errors to be included. Equality and hash combine the parent's fields with that flag.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import java.util.Objects;

public class TypeScriptCompileFileArgs extends TypeScriptFileWithConfigArgs {
  /**
   * Defaults to false, so errors are left out unless a caller sets it.
   */
  public boolean includeErrors = false;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof TypeScriptCompileFileArgs)) return false;
    if (!super.equals(o)) return false;
    TypeScriptCompileFileArgs that = (TypeScriptCompileFileArgs)o;
    return includeErrors == that.includeErrors;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), includeErrors);
  }
}
