// Stand-in for the host IDE's UIUtil: runs on the AWT event thread; Swing helpers and look-and-feel values.
package com.intellij.util.ui;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;
import javax.swing.UIManager;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;

public final class UIUtil {
  public static void invokeLaterIfNeeded(Runnable runnable) {
    if (EventQueue.isDispatchThread()) runnable.run();
    else EventQueue.invokeLater(runnable);
  }

  public static void setEnabled(Component component, boolean enabled, boolean recursively) {
    component.setEnabled(enabled);
    if (recursively && component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) setEnabled(child, enabled, true);
    }
  }

  public static Font getTitledBorderFont() {
    Font font = UIManager.getFont("TitledBorder.font");
    return font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 12);
  }

  public static Color getInactiveTextColor() {
    Color color = UIManager.getColor("textInactiveText");
    return color != null ? color : Color.GRAY;
  }

  public static Color getTableBackground() {
    Color color = UIManager.getColor("Table.background");
    return color != null ? color : Color.WHITE;
  }

  public static Icon getBalloonWarningIcon() {
    return AllIcons.General.BalloonWarning;
  }

  /**
   * Always the arrow character in this stub, whereas IntelliJ's UIUtil gives "->" when the label
   * font cannot show the arrow.
   */
  public static String rightArrow() {
    return "\u2192";
  }

  public static Color getLabelBackground() {
    return UIManager.getColor("Label.background");
  }
}
