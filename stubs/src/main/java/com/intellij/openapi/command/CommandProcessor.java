// Stand-in for the host IDE's CommandProcessor: a command's document changes become one undoable step.
package com.intellij.openapi.command;

import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

public class CommandProcessor {
  private static final CommandProcessor INSTANCE = new CommandProcessor();

  public static CommandProcessor getInstance() {
    return INSTANCE;
  }

  public void executeCommand(Project project, Runnable command, String name, Object groupId) {
    // Nothing is recorded for undo here, unlike the host IDE, which makes the command's changes
    // one undoable step.
    command.run();
  }

  /** Runs the command; the document's text before it is what undo brings back. */
  public void executeCommand(Project project, Runnable command, String name, Object groupId, Document document) {
    String before = document.getText();
    command.run();
    if (!before.equals(document.getText())) UndoManager.getInstance(project).undoableActionPerformed(name, document, before);
  }
}
