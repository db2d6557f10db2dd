/*
 * Builds the Vagrant panel: a folder field with a browse button, and under it a label that shows
 * the SSH URL once validation succeeds. onSelected may pre-fill the folder from the project.
 * validate asks Vagrant for the SSH login of that folder, shows it as a URL and stores it in the
 * caller's Ref. On failure the label is blanked, so it never shows a URL from an earlier folder.
 */
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Ref;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.Vagrant;
import com.jetbrains.plugins.remotesdk.BundleAccessor;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

/**
 * The Vagrant choice of the remote SDK form: the folder of a Vagrant box, whose SSH settings Vagrant
 * gives when the choice is validated.
 */
public class VagrantCredentialsForm {
  private final Project myProject;
  private final BundleAccessor myBundleAccessor;
  private final TextFieldWithBrowseButton myFolderField = new TextFieldWithBrowseButton();
  /**
   * A single space rather than empty text keeps the label one text line tall, so the panel does
   * not change height when a URL appears.
   */
  private final JLabel myUrlLabel = new JLabel(" ");
  private final JPanel myPanel = new JPanel(new BorderLayout(5, 5));

  /**
   * The project may be null; onSelected then never pre-fills the folder.
   */
  public VagrantCredentialsForm(@Nullable Project project, BundleAccessor bundleAccessor) {
    myProject = project;
    myBundleAccessor = bundleAccessor;
    JLabel label = new JLabel("Vagrant instance folder:");
    label.setLabelFor(myFolderField.getTextField());
    myPanel.add(label, BorderLayout.WEST);
    myPanel.add(myFolderField, BorderLayout.CENTER);
    myPanel.add(myUrlLabel, BorderLayout.SOUTH);
    myFolderField.addActionListener(e -> {
      // The chooser opens at the folder typed so far and accepts only directories; cancelling
      // leaves the field as it was.
      JFileChooser chooser = new JFileChooser(myFolderField.getText());
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      if (chooser.showOpenDialog(myPanel) == JFileChooser.APPROVE_OPTION) myFolderField.setText(chooser.getSelectedFile().getPath());
    });
  }

  public JPanel getPanel() {
    return myPanel;
  }

  public TextFieldWithBrowseButton getFolderField() {
    return myFolderField;
  }

  /** With no folder set yet, the project folder is taken when it holds a Vagrantfile. */
  public void onSelected() {
    String base = myProject == null ? null : myProject.getBasePath();
    // Example: a project at /work with /work/Vagrantfile and an empty field gets /work; a folder
    // the user already typed is never replaced.
    if (myFolderField.getText().isEmpty() && base != null && new File(base, "Vagrantfile").isFile()) myFolderField.setText(base);
  }

  /** On success the box's SSH login is stored in credentialsRef and shown as a URL. */
  @Nullable
  public ValidationInfo validate(Ref<FileTransferConfig> credentialsRef, boolean showProgress) {
    // Trimmed, so a folder of only spaces counts as missing.
    String folder = myFolderField.getText().trim();
    if (folder.isEmpty()) {
      return new ValidationInfo(myBundleAccessor.message("remote.interpreter.unspecified.vagrant.folder"), myFolderField);
    }
    try {
      // Vagrant is asked for the SSH credentials of this folder; the two exceptions caught below
      // are the failures turned into a message.
      RemoteCredentials credentials = Vagrant.getSshCredentials(new File(folder));
      // The URL label is set before credentialsRef, and both happen only on success.
      myUrlLabel.setText(CreateRemoteSdkForm.sftpUrl(credentials));
      credentialsRef.set(CreateRemoteSdkForm.credentialsAsFileTransferConfig(credentials));
      return null;
    }
    catch (IOException | NumberFormatException e) {
      myUrlLabel.setText(" ");
      return new ValidationInfo(myBundleAccessor.message("remote.interpreter.vagrant.error", e.getMessage()), myFolderField);
    }
  }
}
