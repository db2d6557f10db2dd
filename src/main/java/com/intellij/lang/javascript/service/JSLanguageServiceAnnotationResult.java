/*
 * Immutable value for one service diagnostic. Equality covers all seven fields, so equal
 * diagnostics collapse in sets and maps. The file path is converted to the system's separator form
 * when the object is built. buildError makes a file-less error for messages that have no location.
 */
package com.intellij.lang.javascript.service;

import com.intellij.openapi.util.io.FileUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * One diagnostic of the service: 0-based line and column of its start and end, a category
 * ("error", "warning"...) and the file, or no file for a project-wide message.
 */
public class JSLanguageServiceAnnotationResult {
  private final String myErrorText;
  private final String myFile;
  private final String myCategory;
  private final int myLine;
  private final int myColumn;
  private final int myEndLine;
  private final int myEndColumn;

  public JSLanguageServiceAnnotationResult(String errorText, String file, String category, int line, int column, int endLine, int endColumn) {
    myErrorText = errorText;
    // Null stays null, so a project-wide message keeps no file. Other paths get system-dependent
    // separators, so equals and hashCode compare the converted paths.
    myFile = file == null ? null : FileUtil.toSystemDependentName(file);
    myCategory = category;
    myLine = line;
    myColumn = column;
    myEndLine = endLine;
    myEndColumn = endColumn;
  }

  public static List<JSLanguageServiceAnnotationResult> buildError(String message) {
    // Every position is -1 to mark that there is no location. The singleton list cannot be
    // modified.
    return Collections.singletonList(new JSLanguageServiceAnnotationResult(message, null, "error", -1, -1, -1, -1));
  }

  public String getErrorText() {
    return myErrorText;
  }

  public String getFileAbsoluteSystemDependPath() {
    return myFile;
  }

  public String getCategory() {
    return myCategory;
  }

  public int getLine() {
    return myLine;
  }

  public int getColumn() {
    return myColumn;
  }

  public int getEndLine() {
    return myEndLine;
  }

  public int getEndColumn() {
    return myEndColumn;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof JSLanguageServiceAnnotationResult)) return false;
    JSLanguageServiceAnnotationResult that = (JSLanguageServiceAnnotationResult)o;
    // The ints are compared directly, and the three strings null-safely through Objects.equals.
    return myLine == that.myLine && myColumn == that.myColumn && myEndLine == that.myEndLine && myEndColumn == that.myEndColumn &&
           Objects.equals(myErrorText, that.myErrorText) && Objects.equals(myFile, that.myFile) && Objects.equals(myCategory, that.myCategory);
  }

  @Override
  public int hashCode() {
    // Hashes the same seven fields equals compares, so equal results hash alike.
    return Objects.hash(myErrorText, myFile, myCategory, myLine, myColumn, myEndLine, myEndColumn);
  }

  @Override
  public String toString() {
    return myCategory + " " + (myFile == null ? "" : myFile + ":" + (myLine + 1) + ":" + (myColumn + 1) + " ") + myErrorText;
  }
}
