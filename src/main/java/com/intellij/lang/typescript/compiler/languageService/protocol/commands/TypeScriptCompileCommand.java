/*
 * Sent as "compile". Calling processEmitFilesAfterCompiling with the field "generatedFiles" marks
 * the emitted files as generated.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

/**
 * Emits a file, or the project of a tsconfig; the answer's body has "generatedFiles" and, when
 * asked for, the diagnostics as "infos".
 */
public class TypeScriptCompileCommand extends TypeScriptSimpleCommand {
  public TypeScriptCompileCommand(TypeScriptCompileFileArgs args) {
    super("compile", args);
  }
}
