/*
 * Pairs documents with their timestamps, both keyed by path. The public maps are stored as given,
 * so every holder shares them and can change them.
 */
package com.intellij.lang.javascript.service;

import com.intellij.openapi.editor.Document;

import java.util.Map;

/**
 * Unsaved and open documents by normalized path, with their timestamps.
 */
public class JSLanguageServiceUpdateContext {
  public final Map<String, Document> contents;
  public final Map<String, Long> timestamps;

  public JSLanguageServiceUpdateContext(Map<String, Document> contents, Map<String, Long> timestamps) {
    this.contents = contents;
    this.timestamps = timestamps;
  }
}
