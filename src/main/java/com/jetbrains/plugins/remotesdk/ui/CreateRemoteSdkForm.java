/*
 * Builds the remote SDK form: for each credentials type a radio button with its panel below it,
 * then the interpreter path field and an optional temp files field, all in one GridBagLayout. The
 * handlers list fixes the order SSH, Vagrant, deployment, and index 0 serves as both the plain SSH
 * type and the default. Choosing a radio calls radioSelected, which swaps the interpreter path
 * shown in the shared field, shows only that type's panel and lets the handler react. Validation
 * and the remote browse both start from the typed SSH fields and let the chosen handler replace
 * them with its own login.
 */
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBRadioButton;
import com.intellij.util.Consumer;
import com.jetbrains.plugins.remotesdk.BundleAccessor;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a remote SDK's interpreter runs: plain SSH credentials, a Vagrant box or an SFTP deployment
 * server, chosen by radio buttons, with the interpreter path and, where asked for, a temp files path.
 * Its disposable, type handlers and radio listener are classes of their own: FormDisposable,
 * SshTypeHandler, VagrantTypeHandler, DeploymentTypeHandler and TypeRadioListener.
 */
public class CreateRemoteSdkForm {
  /**
   * Package-private so the separate handler, listener and disposable classes can reach these
   * fields.
   */
  final BundleAccessor myBundleAccessor;
  final boolean myTempFilesPathVisible;
  /**
   * Set by FormDisposable; once true, produceCredentials returns without doing anything.
   */
  boolean myDisposed;

  private final JPanel myMainPanel = new JPanel(new GridBagLayout());
  private final JBLabel myHostLabel = new JBLabel("Host:");
  private final JTextField myHostField = new JTextField(20);
  /**
   * Starts at the standard SSH port 22.
   */
  private final JTextField myPortField = new JTextField("22", 5);
  private final JTextField myUserField = new JTextField();
  private final JPasswordField myPasswordField = new JPasswordField();
  final JBLabel myInterpreterPathLabel = new JBLabel("Interpreter path:");
  final TextFieldWithBrowseButton myInterpreterPathField = new TextFieldWithBrowseButton();
  final JTextField myHelpersPathField = new JTextField();
  final VagrantCredentialsForm myVagrantCredentialsForm;
  final RemoteSdkByDeploymentForm myDeploymentForm;
  private final List<TypeHandler> myHandlers;
  /**
   * Null only until the constructor's first radioSelected call.
   */
  private TypeHandler mySelected;

  public CreateRemoteSdkForm(@Nullable Project project, @NotNull Disposable parentDisposable, @NotNull BundleAccessor bundleAccessor,
                             boolean tempFilesPathVisible) {
    myBundleAccessor = bundleAccessor;
    myTempFilesPathVisible = tempFilesPathVisible;
    // Disposing the parent marks this form disposed; the deployment form is tied to the same
    // parent.
    Disposer.register(parentDisposable, new FormDisposable(this));
    myVagrantCredentialsForm = new VagrantCredentialsForm(project, bundleAccessor);
    myDeploymentForm = new DeploymentCredentialsForm(project, parentDisposable);

    JPanel sshPanel = new JPanel(new GridBagLayout());
    addRow(sshPanel, 0, myHostLabel, myHostField);
    addRow(sshPanel, 1, new JLabel("Port:"), myPortField);
    addRow(sshPanel, 2, new JLabel("User name:"), myUserField);
    addRow(sshPanel, 3, new JLabel("Password:"), myPasswordField);
    // Order matters: get(0) is the type produceCredentials treats as plain SSH, and it is the
    // fallback selection.
    myHandlers = List.of(
      new SshTypeHandler(this, new JBRadioButton("SSH Credentials"), sshPanel, myHostField, "ssh"),
      new VagrantTypeHandler(this, new JBRadioButton("Vagrant"), myVagrantCredentialsForm.getPanel(),
                             myVagrantCredentialsForm.getFolderField(), "vagrant"),
      new DeploymentTypeHandler(this, new JBRadioButton("Deployment configuration"), myDeploymentForm.getMainPanel(),
                                myDeploymentForm.getPreferredFocusedComponent(), "deployment"));
    ButtonGroup group = new ButtonGroup();
    int row = 0;
    // Each type takes two rows, its radio across both columns and then its panel indented 20
    // pixels. With three types that fills rows 0 to 5, so the interpreter path lands on row 6 and
    // the temp path on row 7.
    for (TypeHandler handler : myHandlers) {
      group.add(handler.myRadio);
      handler.myRadio.addActionListener(new TypeRadioListener(this));
      myMainPanel.add(handler.myRadio, constraints(0, row++, 2, 0));
      GridBagConstraints c = constraints(0, row++, 2, 1);
      c.insets.left = 20;
      myMainPanel.add(handler.myPanel, c);
    }
    addRow(myMainPanel, row++, myInterpreterPathLabel, myInterpreterPathField);
    JLabel helpersLabel = new JLabel("Temp files path:");
    // The temp files row is always laid out and only hidden, so the row numbers do not depend on
    // it.
    addRow(myMainPanel, row, helpersLabel, myHelpersPathField);
    helpersLabel.setVisible(tempFilesPathVisible);
    myHelpersPathField.setVisible(tempFilesPathVisible);
    // The browse button asks produceCredentials for a login on every click, so it uses the fields
    // as they are at that moment.
    RemoteBrowseActionListener.addShowBrowseRemoteDialogAction(myInterpreterPathField, "Select Remote Interpreter", this::produceCredentials);

    // setSelected fires no action event, so radioSelected is called directly; mySelected is still
    // null then, so it does not overwrite the path field.
    myHandlers.get(0).myRadio.setSelected(true);
    radioSelected(false);
  }

  public JPanel getMainPanel() {
    return myMainPanel;
  }

  /**
   * Validates the chosen type. On success credentialsRef holds the SSH login to use: the one typed in
   * for plain SSH, else the one the Vagrant box or the deployment server gives.
   */
  @Nullable
  public ValidationInfo validateFinal(Ref<FileTransferConfig> credentialsRef) {
    // The typed SSH fields are set first; a handler may replace them, as the deployment handler
    // does on success.
    credentialsRef.set(getEditorCredentialsAsFileTransferConfig());
    return selectedHandler().validate(credentialsRef, true);
  }

  public String getInterpreterPath() {
    // selectedHandler first saves the field's trimmed text into the chosen handler, so this
    // returns exactly what the field shows.
    return selectedHandler().getInterpreterPath();
  }

  /** Each type keeps its own interpreter path: the field shows the chosen type's. */
  void radioSelected(boolean requestFocus) {
    // Saves the field's text into the old type before the switch. E.g. typing /usr/bin/node under
    // SSH and then choosing Vagrant keeps that path on SSH and shows Vagrant's own path, which is
    // empty at first.
    TypeHandler previous = mySelected == null ? null : selectedHandler();
    // Falls back to the first type when no radio is selected.
    mySelected = myHandlers.stream().filter(handler -> handler.myRadio.isSelected()).findFirst().orElse(myHandlers.get(0));
    // The field is left alone on the first call and when the same radio is chosen again.
    if (previous != null && previous != mySelected) myInterpreterPathField.setText(mySelected.myInterpreterPath);
    for (TypeHandler handler : myHandlers) {
      handler.myPanel.setVisible(handler == mySelected);
    }
    // onSelected runs after the visibility change; the deployment handler, for one, re-anchors the
    // interpreter label here.
    mySelected.onSelected();
    if (requestFocus) IdeFocusManager.getInstance(null).requestFocus(mySelected.myPreferredFocusedComponent, true);
    // Panels were shown or hidden after layout, so the panel must be laid out and painted again.
    myMainPanel.revalidate();
    myMainPanel.repaint();
  }

  /**
   * Aligns the interpreter path label with the host label, as the deployment type does with its
   * own label.
   */
  void plainSshSelected() {
    myInterpreterPathLabel.setAnchor(myHostLabel);
  }

  FileTransferConfig getEditorCredentialsAsFileTransferConfig() {
    // An unparsable port becomes -1, which validateConnection rejects; host and user are trimmed,
    // the password is not.
    return credentialsAsFileTransferConfig(new RemoteCredentialsHolder(myHostField.getText().trim(), StringUtil.parseInt(myPortField.getText(), -1),
                                                                       myUserField.getText().trim(), new String(myPasswordField.getPassword())));
  }

  static FileTransferConfig credentialsAsFileTransferConfig(RemoteCredentials credentials) {
    return new FileTransferConfig(AccessType.SFTP, credentials);
  }

  /** Checks what the SSH fields say, without connecting. */
  @Nullable
  ValidationInfo validateConnection(FileTransferConfig config) {
    RemoteCredentials credentials = config.getCredentials();
    if (StringUtil.isEmptyOrSpaces(credentials.getHost())) {
      return new ValidationInfo(myBundleAccessor.message("remote.interpreter.unspecified.host"), myHostField);
    }
    // Accepts 1 to 65535, the TCP port range, so the -1 from an unparsable field fails here.
    if (credentials.getPort() < 1 || credentials.getPort() > 65535) {
      return new ValidationInfo(myBundleAccessor.message("remote.interpreter.invalid.port"), myPortField);
    }
    if (StringUtil.isEmptyOrSpaces(credentials.getUserName())) {
      return new ValidationInfo(myBundleAccessor.message("remote.interpreter.unspecified.user.name"), myUserField);
    }
    return null;
  }

  String getTempFilesPath() {
    // Trimmed, and empty when the field is blank, even while the field is hidden.
    return myHelpersPathField.getText().trim();
  }

  static String sftpUrl(RemoteCredentials credentials) {
    return "sftp://" + credentials.getUserName() + "@" + credentials.getHost() + ":" + credentials.getPort();
  }

  /** The login for the remote file browser; when the chosen type is not ready, its error is shown instead. */
  private void produceCredentials(Consumer<RemoteCredentials> consumer) {
    // After disposal the consumer is never called, so the browse does nothing.
    if (myDisposed) return;
    Ref<FileTransferConfig> credentialsRef = Ref.create(getEditorCredentialsAsFileTransferConfig());
    // Plain SSH only checks the typed fields; the other types run their full validation, which can
    // swap in their own login.
    ValidationInfo error = mySelected == myHandlers.get(0) ? validateConnection(credentialsRef.get()) : validateFinal(credentialsRef);
    if (error != null) {
      Messages.showErrorDialog(myMainPanel, error.message, "Select Remote Interpreter");
    }
    else {
      consumer.consume(credentialsRef.get().getCredentials());
    }
  }

  private TypeHandler selectedHandler() {
    // Every read saves the field into the current handler; radioSelected relies on this to keep a
    // separate path for each type.
    mySelected.myInterpreterPath = myInterpreterPathField.getText().trim();
    return mySelected;
  }

  private static void addRow(JPanel panel, int row, JLabel label, JComponent field) {
    // For a field with a browse button, the label is tied to the inner text field, so the label's
    // mnemonic focuses the text.
    label.setLabelFor(field instanceof TextFieldWithBrowseButton ? ((TextFieldWithBrowseButton)field).getTextField() : field);
    panel.add(label, constraints(0, row, 1, 0));
    panel.add(field, constraints(1, row, 1, 1));
  }

  private static GridBagConstraints constraints(int x, int y, int width, double weightX) {
    // weightX 1 lets the field column take the spare width while labels keep their size; insets
    // are 2 pixels on every side.
    return new GridBagConstraints(x, y, width, 1, weightX, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                  new Insets(2, 2, 2, 2), 0, 0);
  }

  /** One credentials type: its radio button, its panel and what selecting and validating it do. */
  abstract static class TypeHandler {
    final JBRadioButton myRadio;
    final Component myPanel;
    final JComponent myPreferredFocusedComponent;
    final String myId;
    /**
     * The path this type last showed in the shared field; selectedHandler saves it and
     * radioSelected restores it.
     */
    String myInterpreterPath = "";

    TypeHandler(JBRadioButton radio, Component panel, JComponent preferredFocusedComponent, String id) {
      myRadio = radio;
      myPanel = panel;
      myPreferredFocusedComponent = preferredFocusedComponent;
      myId = id;
    }

    abstract void onSelected();

    @Nullable
    abstract ValidationInfo validate(Ref<FileTransferConfig> credentialsRef, boolean showProgress);

    String getInterpreterPath() {
      return myInterpreterPath;
    }
  }
}
