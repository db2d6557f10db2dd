// Stand-in for the host IDE's Messages: message boxes, printed instead when there is no display.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

public class Messages {
  public static void showErrorDialog(Component parent, String message, String title) {
    show(parent, message, title, JOptionPane.ERROR_MESSAGE);
  }

  public static void showInfoMessage(Component parent, String message, String title) {
    show(parent, message, title, JOptionPane.INFORMATION_MESSAGE);
  }

  private static void show(Component parent, String message, String title, int type) {
    if (GraphicsEnvironment.isHeadless()) {
      System.out.println("[" + title + "] " + message);
    }
    else {
      JOptionPane.showMessageDialog(parent, message, title, type);
    }
  }
}
