/*
 * Plain public fields that are serialized to JSON as the initial state line the service receives
 * at startup.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

public class TypeScriptServiceInitialStateObject {
  public String serverFolderPath;

  public String outPathTemplate;

  public String mainFilePath;

  public String commandLineArguments;

  public String pluginName;

  public String sessionId;
}
