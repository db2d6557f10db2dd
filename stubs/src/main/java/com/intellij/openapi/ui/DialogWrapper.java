// Stand-in for the host IDE's DialogWrapper: a modal dialog with OK and Cancel; with no display, a set user acts in it.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class DialogWrapper {
  private static Predicate<DialogWrapper> ourHeadlessUser;

  private final JButton myOkButton = new JButton("OK");
  private final JLabel myErrorLabel = new JLabel(" ");
  private String myTitle;
  private JComponent myCenterPanel;
  private boolean myOK;
  private JDialog myDialog;

  protected DialogWrapper() {
  }

  /**
   * The project is ignored; the platform uses its window as the dialog's parent.
   */
  protected DialogWrapper(Project project) {
  }

  /** With no display, this user gets each dialog when it is shown and answers whether OK is pressed. */
  public static void setHeadlessUser(Predicate<DialogWrapper> user) {
    ourHeadlessUser = user;
  }

  protected abstract JComponent createCenterPanel();

  protected void init() {
    myCenterPanel = createCenterPanel();
  }

  public void setTitle(String title) {
    myTitle = title;
  }

  public String getTitle() {
    return myTitle;
  }

  public JComponent getCenterPanel() {
    return myCenterPanel;
  }

  public void setOKActionEnabled(boolean enabled) {
    myOkButton.setEnabled(enabled);
  }

  public boolean isOKActionEnabled() {
    return myOkButton.isEnabled();
  }

  public void setErrorText(String text) {
    myErrorLabel.setText(text == null ? " " : text);
  }

  public String getErrorText() {
    return myErrorLabel.getText().trim().isEmpty() ? null : myErrorLabel.getText();
  }

  /** Pressing OK while it is disabled does nothing. */
  public void close(boolean ok) {
    // The platform's close takes an exit code and closes even while OK is disabled; this stub
    // refuses to close with OK then.
    if (ok && !isOKActionEnabled()) return;
    myOK = ok;
    if (myDialog != null) myDialog.dispose();
  }

  public boolean isOK() {
    return myOK;
  }

  public boolean showAndGet() {
    show();
    return isOK();
  }

  public void show() {
    myOK = false;
    if (GraphicsEnvironment.isHeadless()) {
      close(ourHeadlessUser != null && ourHeadlessUser.test(this));
    }
    else {
      myDialog = new JDialog((java.awt.Frame)null, myTitle, true);
      JButton cancel = new JButton("Cancel");
      myOkButton.addActionListener(e -> close(true));
      cancel.addActionListener(e -> close(false));
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.add(myOkButton);
      buttons.add(cancel);
      JPanel south = new JPanel(new BorderLayout());
      myErrorLabel.setForeground(java.awt.Color.RED);
      south.add(myErrorLabel, BorderLayout.CENTER);
      south.add(buttons, BorderLayout.EAST);
      JPanel content = new JPanel(new BorderLayout());
      content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
      content.add(myCenterPanel, BorderLayout.CENTER);
      content.add(south, BorderLayout.SOUTH);
      myDialog.setContentPane(content);
      myDialog.pack();
      myDialog.setLocationRelativeTo(null);
      myDialog.setVisible(true);
    }
    dispose();
  }

  protected void dispose() {
  }
}
