// Stand-in for the host IDE's Configurable: a page of the Settings dialog.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface Configurable {
  String getDisplayName();

  JComponent createComponent();
}
