// Stand-in for the host IDE's Editor: a document with a caret.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

public interface Editor {
  Document getDocument();

  CaretModel getCaretModel();

  default ScrollingModel getScrollingModel() {
    return scrollType -> {
    };
  }

  default SelectionModel getSelectionModel() {
    return () -> {
    };
  }

  Project getProject();
}
