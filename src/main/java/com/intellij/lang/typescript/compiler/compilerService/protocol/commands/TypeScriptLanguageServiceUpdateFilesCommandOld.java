/*
 * An immutable holder for one request to the older compiler. Its three flags are fixed: errors
 * always go to the tool window, compiled files are never returned, and compilation is never
 * forced.
 */
package com.intellij.lang.typescript.compiler.compilerService.protocol.commands;

import com.intellij.openapi.util.Pair;

import java.util.List;

/**
 * The older compiler service's input: the files to compile, the module roots (content root and
 * source root) when an out directory is set, and the compiler id.
 */
public class TypeScriptLanguageServiceUpdateFilesCommandOld {
  /**
   * The list is stored as passed, not copied.
   */
  public final List<String> fileNames;
  public final Pair<String, String> moduleInfo;
  public final String compilerId;

  public TypeScriptLanguageServiceUpdateFilesCommandOld(List<String> fileNames, Pair<String, String> moduleInfo, String compilerId) {
    this.fileNames = fileNames;
    this.moduleInfo = moduleInfo;
    this.compilerId = compilerId;
  }

  public boolean shouldShowErrorsInToolWindow() {
    return true;
  }

  public boolean isReturnCompiledFiles() {
    return false;
  }

  public boolean forceCompile() {
    return false;
  }
}
