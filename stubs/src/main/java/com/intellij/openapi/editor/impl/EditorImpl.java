// Stand-in for the host IDE's text editor: a document, its project and a caret.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

public class EditorImpl implements Editor {
  private final Document myDocument;
  private final Project myProject;
  /**
   * Unlike the host IDE's caret, this offset ignores edits to the document.
   */
  private final CaretModel myCaretModel = new CaretModel();

  public EditorImpl(Document document, Project project) {
    myDocument = document;
    myProject = project;
  }

  @Override
  public Document getDocument() {
    return myDocument;
  }

  @Override
  public CaretModel getCaretModel() {
    return myCaretModel;
  }

  @Override
  public Project getProject() {
    return myProject;
  }
}
