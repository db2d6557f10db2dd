/*
 * Instances are passed to TypeScriptCompilerService.sendCleanCommandToCompiler; the object holds
 * no fields.
 */
package com.intellij.lang.typescript.compiler.compilerService.protocol.commands;

/**
 * Asks the compiler to drop what it has compiled: all of it, or only the current project (which is
 * all there is to drop for the language service).
 */
public class TypeScriptServiceCommandClean {
  public TypeScriptServiceCommandClean(boolean all) {
  }
}
