// Stand-in for the host IDE's UIUtil (only the members the parts call).
package com.intellij.util.ui;

import com.intellij.icons.AllIcons;

import java.awt.Color;
import java.awt.EventQueue;

import javax.swing.Icon;
import javax.swing.UIManager;

public class UIUtil {
  public static Icon getBalloonWarningIcon() {
    return AllIcons.General.BalloonWarning;
  }

  public static void invokeLaterIfNeeded(Runnable runnable) {
    if (EventQueue.isDispatchThread()) runnable.run();
    else EventQueue.invokeLater(runnable);
  }

  public static String rightArrow() {
    return "\u2192";
  }

  public static Color getTableBackground() {
    return UIManager.getColor("Table.background");
  }

  public static Color getLabelBackground() {
    return UIManager.getColor("Label.background");
  }
}
