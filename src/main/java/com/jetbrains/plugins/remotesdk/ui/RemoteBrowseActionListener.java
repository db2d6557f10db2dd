/*
 * Connects a browse button to a remote file browser. On a click, the listener asks an
 * AsyncProducer for remote credentials and tests the connection. It then opens a server browser
 * dialog on the Swing event thread, built from those credentials. If the dialog is confirmed with
 * a path, that path replaces the text field's contents.
 */
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.remote.RemoteCredentials;
import com.intellij.util.AsyncProducer;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

public class RemoteBrowseActionListener implements ActionListener {
  private JTextField myPathField;
  private String myTitle;
  private AsyncProducer<RemoteCredentials> myCredentialsProducer;
  /**
   * Passed to the browse dialog on each click, so withFoldersOnly takes effect for any later
   * click.
   */
  private boolean myFoldersOnly = false;

  public RemoteBrowseActionListener(JTextField textField, final String title, AsyncProducer<RemoteCredentials> connectionDataProvider) {
    myPathField = textField;
    myTitle = title;
    myCredentialsProducer = connectionDataProvider;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The callback may run on another thread, which is why the dialog is opened through
    // invokeLaterIfNeeded.
    myCredentialsProducer.produce(credentials -> {
      // Nothing is shown unless this check returns true.
      if (RemoteSdkUtil.testConnection(myPathField, credentials, false)) {
        UIUtil.invokeLaterIfNeeded(() -> {
          final ServerBrowserDialog dialog = RemoteSdkUtil.showBrowseRemoteDialog(myTitle, myPathField, myFoldersOnly, RemoteSdkUtil.createWebServer(credentials));
          if (dialog.isOK()) {
            final WebServerConfig.RemotePath path = dialog.getPath();

            // A confirmed dialog with no selected path leaves the field unchanged.
            if (path != null) {
              myPathField.setText(path.path);
            }
          }
        });
      }
    }
    );
  }

  public RemoteBrowseActionListener withFoldersOnly(boolean folders){
    myFoldersOnly = folders;
    // Returning this lets the call be chained onto the constructor.
    return this;
  }

  public static void addShowBrowseRemoteDialogAction(final TextFieldWithBrowseButton textField, final String title,
                                                     AsyncProducer<RemoteCredentials> connectionProvider) {
    // The listener edits the component's inner text field.
    textField.addActionListener(new RemoteBrowseActionListener(textField.getTextField(), title, connectionProvider));
  }

  public static void addShowBrowseRemoteDialogAction(final JTextField textField, JButton button, final String title,
                                                     AsyncProducer<RemoteCredentials> connectionProvider) {
    button.addActionListener(new RemoteBrowseActionListener(textField, title, connectionProvider));
  }
}
