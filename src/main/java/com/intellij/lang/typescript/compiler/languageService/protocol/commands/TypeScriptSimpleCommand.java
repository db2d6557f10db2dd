/*
 * Pairs a command name with arguments and returns both unchanged. The cache sends the arguments as
 * given, with no timestamp bookkeeping. Subclasses fix the name.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;
import com.intellij.lang.javascript.service.protocol.JSLanguageServiceSimpleCommand;

/**
 * A service command with its arguments.
 */
public class TypeScriptSimpleCommand implements JSLanguageServiceSimpleCommand {
  private final String myCommand;
  /**
   * Stored as passed, so later changes by the caller show up in what is sent.
   */
  private final JSLanguageServiceObject myArguments;

  public TypeScriptSimpleCommand(String command, JSLanguageServiceObject arguments) {
    myCommand = command;
    myArguments = arguments;
  }

  @Override
  public String getCommand() {
    return myCommand;
  }

  @Override
  public JSLanguageServiceObject toSerializableObject() {
    return myArguments;
  }
}
