/*
 * Immutable record of one reported problem, built by TaskProblemFinder from a matched output line.
 */
package com.intellij.plugins.watcher.problems;

/**
 * One problem a task reported: the file (as printed, maybe relative or empty), 1-based line and
 * column (0 when not printed) and message.
 */
public class TaskProblemDescription {
  private final String myPath;
  private final int myLine;
  private final int myColumn;
  private final String myMessage;

  public TaskProblemDescription(String path, int line, int column, String message) {
    myPath = path;
    myLine = line;
    myColumn = column;
    myMessage = message;
  }

  public String getPath() {
    return myPath;
  }

  public int getLine() {
    return myLine;
  }

  @Override
  public String toString() {
    // Gives path:line:column: message. A missing path prints as null, e.g. null:3:0: unexpected
    // token.
    return myPath + ":" + myLine + ":" + myColumn + ": " + myMessage;
  }
}
