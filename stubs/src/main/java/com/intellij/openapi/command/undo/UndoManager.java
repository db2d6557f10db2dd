// Stand-in for the host IDE's UndoManager: the project's undoable commands, undone last first.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.ArrayDeque;
import java.util.Deque;

public class UndoManager {
  private static final Key<UndoManager> KEY = Key.create("UndoManager");
  private final Deque<Object[]> myUndoable = new ArrayDeque<>();

  public static UndoManager getInstance(Project project) {
    return project.putUserDataIfAbsent(KEY, new UndoManager());
  }

  public synchronized void undoableActionPerformed(String commandName, Document document, String textBefore) {
    myUndoable.push(new Object[]{commandName, document, textBefore});
  }

  /** The name of the command that undo would take back, or null. */
  public synchronized String getUndoActionName() {
    return myUndoable.isEmpty() ? null : (String)myUndoable.peek()[0];
  }

  public synchronized void undo() {
    Object[] command = myUndoable.pop();
    ((Document)command[1]).setText((String)command[2]);
  }
}
