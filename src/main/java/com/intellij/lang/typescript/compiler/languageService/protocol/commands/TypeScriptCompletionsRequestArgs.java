/*
 * Adds a position in the file to the file and config paths.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

public class TypeScriptCompletionsRequestArgs extends TypeScriptFileWithConfigArgs {
  public int line;
  public int offset;
}
