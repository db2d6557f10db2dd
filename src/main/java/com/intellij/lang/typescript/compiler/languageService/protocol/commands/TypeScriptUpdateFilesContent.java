/*
 * Built by the cache from the changed entries of an update command, in the iteration order of its
 * timestamps map. The map is kept as passed.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;

import java.util.Map;

/**
 * The texts of changed files by normalized path; the service reads other files from disk.
 */
public class TypeScriptUpdateFilesContent implements JSLanguageServiceObject {
  public final Map<String, String> files;

  public TypeScriptUpdateFilesContent(Map<String, String> files) {
    this.files = files;
  }
}
