// Stand-in for the JavaScript plug-in's language dialect.
package com.intellij.lang.javascript;

import com.intellij.lang.Language;

public class JSLanguageDialect extends Language {
  /** The extension of a file made from text in this dialect. */
  private final String myExtension;

  JSLanguageDialect(String id, String extension) {
    super(id);
    myExtension = extension;
  }

  public String getFileExtension() {
    return myExtension;
  }
}
