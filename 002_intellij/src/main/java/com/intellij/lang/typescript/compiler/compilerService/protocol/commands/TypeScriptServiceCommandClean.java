package com.intellij.lang.typescript.compiler.compilerService.protocol.commands;

/**
 * Asks the compiler to drop what it has compiled; all of it, or only the current project.
 */
public class TypeScriptServiceCommandClean {
  private final boolean myAll;

  public TypeScriptServiceCommandClean(boolean all) {
    myAll = all;
  }

  public boolean isAll() {
    return myAll;
  }
}
