/*
 * Arguments holding only an array of paths; the array is null until it is set.
 */
package com.intellij.lang.typescript.compiler.languageService.protocol.commands;

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceObject;

public class TypeScriptFilesObject implements JSLanguageServiceObject {
  public String[] files;
}
