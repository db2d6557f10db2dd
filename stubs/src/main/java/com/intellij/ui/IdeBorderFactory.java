// Stand-in for the host's IdeBorderFactory: Swing's titled border.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public final class IdeBorderFactory {
  private IdeBorderFactory() {
  }

  public static Border createTitledBorder(String title, boolean hasIndent) {
    // hasIndent is ignored, whereas the IDE indents the content when it is true.
    return BorderFactory.createTitledBorder(title);
  }
}
