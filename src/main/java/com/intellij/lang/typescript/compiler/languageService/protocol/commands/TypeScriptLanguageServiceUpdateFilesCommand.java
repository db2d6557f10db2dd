/*
 * Two maps keyed by the same paths: a timestamp and the document. The cache reads both to decide
 * what to send.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceCommand;
import com.intellij.openapi.editor.Document;

import java.util.Map;

/**
 * Unsaved and open documents; the cache sends only those changed since they were last sent.
 */
public class TypeScriptLanguageServiceUpdateFilesCommand implements JSLanguageServiceCommand {
  /**
   * Every key here must also be in contents. Only stamps strictly newer than the ones last sent
   * count as changed.
   */
  public final Map<String, Long> timestamps;
  public final Map<String, Document> contents;

  public TypeScriptLanguageServiceUpdateFilesCommand(Map<String, Long> timestamps, Map<String, Document> contents) {
    this.timestamps = timestamps;
    this.contents = contents;
  }

  @Override
  public String getCommand() {
    // This is not a simple command, so the cache builds its own content object for it.
    return "updateFiles";
  }
}
