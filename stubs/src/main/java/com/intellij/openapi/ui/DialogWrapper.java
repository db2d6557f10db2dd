// Stand-in for the host IDE's DialogWrapper: the center panel in a modal OK/Cancel dialog.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

public abstract class DialogWrapper {
  private String myTitle;
  private boolean myOK;

  protected DialogWrapper(Project project) {
  }

  public void setTitle(String title) {
    myTitle = title;
  }

  protected void init() {
  }

  protected abstract JComponent createCenterPanel();

  public boolean showAndGet() {
    myOK = JOptionPane.showConfirmDialog(null, createCenterPanel(), myTitle, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
    return myOK;
  }

  public boolean isOK() {
    return myOK;
  }
}
