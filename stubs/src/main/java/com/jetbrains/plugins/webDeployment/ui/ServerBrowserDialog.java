// Stand-in for the deployment plug-in's remote file browser: folders of a server listed over an SFTP session; double-click opens a folder.
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.sshd.sftp.client.SftpClient;

public class ServerBrowserDialog extends DialogWrapper {
  private final boolean myFoldersOnly;
  private final DefaultListModel<String> myEntries = new DefaultListModel<>();
  private final JList<String> myList = new JList<>(myEntries);
  private final JLabel myFolderLabel = new JLabel();
  private SftpClient mySftp;
  private String myFolder;

  /**
   * Opens the session and starts in the folder of initialPath (or the folder it names), else in the
   * login folder. A failure is shown as the dialog's error.
   */
  public ServerBrowserDialog(String title, Callable<SftpClient> connector, String initialPath, boolean foldersOnly) {
    myFoldersOnly = foldersOnly;
    setTitle(title);
    try {
      mySftp = connector.call();
      String folder = ".";
      if (!StringUtil.isEmptyOrSpaces(initialPath)) {
        try {
          folder = mySftp.stat(initialPath).isDirectory() ? initialPath : initialPath.substring(0, initialPath.lastIndexOf('/') + 1);
        }
        catch (IOException ignored) {
        }
      }
      open(mySftp.canonicalPath(folder.isEmpty() ? "." : folder));
    }
    catch (Exception e) {
      setErrorText("Cannot list files: " + e.getMessage());
    }
    myList.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        String entry = myList.getSelectedValue();
        if (e.getClickCount() == 2 && entry != null && entry.endsWith("/")) {
          try {
            open(mySftp.canonicalPath(getPath().path));
          }
          catch (IOException ex) {
            setErrorText(ex.getMessage());
          }
        }
      }
    });
    init();
  }

  /** Lists a folder: sub-folders end with "/", and "../" leads up. */
  public void open(String folder) throws IOException {
    List<String> names = new ArrayList<>();
    for (SftpClient.DirEntry entry : mySftp.readDir(folder)) {
      String name = entry.getFilename();
      if (name.equals(".") || name.equals("..")) continue;
      if (entry.getAttributes().isDirectory()) names.add(name + "/");
      else if (!myFoldersOnly) names.add(name);
    }
    Collections.sort(names);
    if (!folder.equals("/")) names.add(0, "../");
    myFolder = folder;
    myFolderLabel.setText(folder);
    myEntries.clear();
    names.forEach(myEntries::addElement);
  }

  public JList<String> getList() {
    return myList;
  }

  @Override
  protected void dispose() {
    try {
      if (mySftp != null) mySftp.close();
    }
    catch (IOException ignored) {
    }
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout(0, 4));
    panel.add(myFolderLabel, BorderLayout.NORTH);
    panel.add(new JScrollPane(myList), BorderLayout.CENTER);
    return panel;
  }

  /** The selected entry's full path, or null when nothing is selected. */
  public WebServerConfig.RemotePath getPath() {
    String entry = myList.getSelectedValue();
    if (entry == null) return null;
    String name = entry.endsWith("/") ? entry.substring(0, entry.length() - 1) : entry;
    return new WebServerConfig.RemotePath(myFolder.endsWith("/") ? myFolder + name : myFolder + "/" + name);
  }
}
