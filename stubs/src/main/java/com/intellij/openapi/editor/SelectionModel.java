// Stand-in for the host IDE's SelectionModel: the editors here select nothing, so there is nothing to remove.
package com.intellij.openapi.editor;

public interface SelectionModel {
  void removeSelection();
}
