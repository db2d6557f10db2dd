// Stand-in for the host IDE's ActionLink: a link-styled button that performs an action when clicked.
package com.intellij.ui.components.labels;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.JButton;

public class ActionLink extends JButton {
  public ActionLink(String text, AnAction action) {
    super(text);
    setBorderPainted(false);
    setContentAreaFilled(false);
    setForeground(new Color(0x2470B3));
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    // The event's data context gives null for every key, unlike the IDE's link.
    addActionListener(e -> action.actionPerformed(AnActionEvent.createFromDataContext("ActionLink", null, dataId -> null)));
  }
}
