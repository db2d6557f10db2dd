// Stand-in for the host IDE's ShowAutoImportPass (its hint message).
package com.intellij.codeInsight.daemon.impl;

public class ShowAutoImportPass {
  public static String getMessage(boolean multiple, String name) {
    // The shortcut is fixed; the IDE reads it from the keymap.
    return name + "?" + (multiple ? " (multiple choices...)" : "") + " Alt+Enter";
  }
}
