/*
 * Holds the diagnostics of a compile and the list of files it compiled. Both lists are stored as
 * passed, not copied, so the caller's later changes show through.
 */
package com.intellij.lang.javascript.service;

import java.util.List;

public class JSLanguageServiceResultContainer {
  private final List<JSLanguageServiceAnnotationResult> myCompiledResults;
  private final List<String> myCompiledFiles;

  public JSLanguageServiceResultContainer(List<JSLanguageServiceAnnotationResult> compiledResults, List<String> compiledFiles) {
    myCompiledResults = compiledResults;
    myCompiledFiles = compiledFiles;
  }

  public List<JSLanguageServiceAnnotationResult> getCompiledResults() {
    return myCompiledResults;
  }

  public List<String> getCompiledFiles() {
    return myCompiledFiles;
  }
}
