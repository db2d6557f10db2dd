// Stand-in for the host's PackagesNotificationPanel: a line under the packages list telling of success or failure.
package com.intellij.webcore.packaging;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class PackagesNotificationPanel {
  private final JLabel myLabel = new JLabel();

  public JComponent getComponent() {
    return myLabel;
  }

  public void showSuccess(String text) {
    myLabel.setText(text);
  }

  public void showError(String text) {
    myLabel.setText("Error: " + text);
  }

  public void hide() {
    myLabel.setText("");
  }
}
