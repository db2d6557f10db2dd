/*
 * Immutable record of one reported problem; toString gives line:column then the text, for example
 * 3:7 Missing semicolon, or -1:-1 for an error about the whole file.
 */
package com.intellij.lang.javascript.linter;

/**
 * A problem a linter reports: 1-based line and column, or -1 for the whole file.
 */
public class JSLinterError {
  private final int myLine;
  private final int myColumn;
  private final String myDescription;

  public JSLinterError(int line, int column, String description) {
    myLine = line;
    myColumn = column;
    myDescription = description;
  }

  public int getLine() {
    return myLine;
  }

  public int getColumn() {
    return myColumn;
  }

  public String getDescription() {
    return myDescription;
  }

  @Override
  public String toString() {
    return myLine + ":" + myColumn + " " + myDescription;
  }
}
