// Stand-in for the host IDE's ScrollingModel: no view is shown here, so there is nothing to scroll.
package com.intellij.openapi.editor;

public interface ScrollingModel {
  void scrollToCaret(ScrollType scrollType);
}
