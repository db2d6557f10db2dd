/*
 * Sent as "completions". Its positions count from 1, while diagnostics count from 0.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

/**
 * Completion entries, with their details, at a 1-based line and offset.
 */
public class TypeScriptCompletionsCommand extends TypeScriptSimpleCommand {
  public TypeScriptCompletionsCommand(TypeScriptCompletionsRequestArgs args) {
    super("completions", args);
  }
}
