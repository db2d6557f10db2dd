/*
 * Swing helpers for linter settings panels: a read-only HTML text pane and the width of a
 * radio-button icon.
 */
package com.intellij.lang.javascript.linter;

import javax.swing.Icon;
import javax.swing.JEditorPane;
import javax.swing.UIManager;
import java.awt.Font;

public class JSLinterUtil {
  /** A read-only HTML view in the given font, with the panel's background. */
  public static JEditorPane createHtmlViewer(String html, Font font) {
    JEditorPane pane = new JEditorPane("text/html", html);
    pane.setEditable(false);
    pane.setOpaque(false);
    // HONOR_DISPLAY_PROPERTIES makes the HTML text use the component font set below instead of the
    // HTML default.
    pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
    pane.setFont(font);
    return pane;
  }

  public static int getRadioIconWidth() {
    Icon icon = UIManager.getIcon("RadioButton.icon");
    // 16 is the fallback width when the look and feel provides no radio-button icon.
    return icon == null ? 16 : icon.getIconWidth();
  }
}
