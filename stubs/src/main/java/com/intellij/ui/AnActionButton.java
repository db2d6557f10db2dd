// Stand-in for the host IDE's AnActionButton: a toolbar button of a ToolbarDecorator.
package com.intellij.ui;

import javax.swing.JButton;

/**
 * This class wraps a Swing button; the IDE's is an action.
 */
public class AnActionButton {
  private final JButton myButton;

  public AnActionButton(JButton button) {
    myButton = button;
  }

  public JButton getButton() {
    return myButton;
  }
}
