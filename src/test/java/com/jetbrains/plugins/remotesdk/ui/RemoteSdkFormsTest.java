/*
 * Exercises the remote SDK forms against a real SFTP server that starts once for the class on a
 * temporary folder. It checks the deployment credentials form, the create-SDK form's Browse
 * action, and the SSH, Vagrant and deployment choices with their validation messages. startServer
 * lays out a remote tree with an empty /usr/bin/node and a project whose Vagrantfile points at the
 * server. It also adds three deployment servers: a project-level SFTP server, an application-level
 * SFTP server and an FTP server. These static objects are shared by all tests, and the Move step
 * turns ourLocal application-level for the rest of the run.
 */
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Ref;
import com.intellij.remote.RemoteCredentials;
import com.jetbrains.plugins.remotesdk.BundleAccessor;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static examples.RemoteSdkExample.*;
import static org.junit.jupiter.api.Assertions.*;

class RemoteSdkFormsTest {
  private static final BundleAccessor BUNDLE = new BundleAccessor("messages.RemoteSdkBundle");
  private static SshServer ourServer;
  private static Project ourProject;
  private static WebServerConfig ourLocal, ourShared;

  @BeforeAll
  static void startServer(@TempDir Path folder) throws Exception {
    Files.createDirectories(folder.resolve("remote/usr/bin"));
    Files.writeString(folder.resolve("remote/usr/bin/node"), "");
    ourServer = startSftpServer(folder.resolve("remote"));
    ourProject = new Project(Files.createDirectories(folder.resolve("project")).toString());
    // The Vagrantfile gives the server's host, port and login, so the Vagrant choice resolves to
    // the server's port during validation.
    Files.writeString(folder.resolve("project/Vagrantfile"), "config.ssh.host = \"127.0.0.1\"\nconfig.ssh.port = " + ourServer.getPort() +
                                                            "\nconfig.ssh.username = \"" + USER + "\"\nconfig.ssh.password = \"" + PASSWORD + "\"\n");
    // The boolean marks the project-level server, which the combo later lists as "local
    // (project)".
    ourLocal = addServer("local", true, AccessType.SFTP, ourServer.getPort());
    ourShared = addServer("shared", false, AccessType.SFTP, ourServer.getPort());
    addServer("uploads", false, AccessType.FTP, ourServer.getPort());
  }

  @AfterAll
  static void stopServer() throws Exception {
    // Passing true stops the server at once instead of waiting for open sessions.
    ourServer.stop(true);
  }

  /** Deployment servers listed, validated, created and moved; the preselected project-level server's Create link works at once. */
  @Test
  void deploymentServerListedChosenCreatedAndMoved() {
    DeploymentCredentialsForm form = new DeploymentCredentialsForm(ourProject, () -> {});
    List<String> listed = new ArrayList<>();
    for (int i = 0; i < form.myDeploymentConfigurationsCombo.getItemCount(); i++) listed.add(form.myDeploymentConfigurationsCombo.getItemAt(i).toString());
    // The project-level server comes first with a (project) suffix, and the FTP server is left out
    // of the list.
    assertEquals(List.of("local (project)", "shared"), listed.subList(0, 2));
    assertFalse(listed.contains("uploads"));
    // The preselected project-level server is rejected, and the setup panel offering Create and
    // Move is shown.
    assertTrue(form.validate().message.startsWith("Only application-level servers"));
    assertTrue(form.myDeploymentProjectLevelServerSetupPanel.isVisible());

    // Create makes and selects an application-level copy, after which validation passes and the
    // credentials point at the copy's id.
    button(form.myDeploymentProjectLevelServerSetupPanel, "Create").doClick();
    WebServerConfig copy = form.myDeploymentConfigurationsCombo.getSelectedServer();
    assertEquals("Copy of project-level server 'local'", copy.getName());
    assertFalse(copy.isProjectLevel());
    assertNull(form.validate());
    assertEquals(copy.getId(), form.getDeploymentCredentials().getWebServerConfigId());

    form.myDeploymentConfigurationsCombo.selectServer(ourLocal);
    // Move turns the original server application-level instead of copying it.
    button(form.myDeploymentProjectLevelServerSetupPanel, "Move").doClick();
    assertFalse(ourLocal.isProjectLevel());
    assertNull(form.validate());

    form.myDeploymentConfigurationsCombo.reset(null);
    // With nothing selected, validation reports the missing deployment configuration.
    assertEquals("Deployment configuration is not selected", form.validate().message);
  }

  /** Browse tests the login, lists the folder and fills the field; a wrong port reports and changes nothing. */
  @Test
  void browseListsRemoteFilesAndFillsField() throws Exception {
    CreateRemoteSdkForm form = new CreateRemoteSdkForm(ourProject, () -> {}, BUNDLE, false);
    JPanel panel = form.getMainPanel();
    fillSsh(panel, ourServer.getPort());
    List<String> listed = new ArrayList<>();
    // The headless user records the listed entries, picks node and confirms with OK.
    DialogWrapper.setHeadlessUser(dialog -> {
      ServerBrowserDialog browser = (ServerBrowserDialog)dialog;
      for (int i = 0; i < browser.getList().getModel().getSize(); i++) listed.add(browser.getList().getModel().getElementAt(i));
      browser.getList().setSelectedValue("node", false);
      return true;
    });
    // A path ending in a slash makes the browser open that folder, which lists ../ and node.
    form.myInterpreterPathField.setText("/usr/bin/");
    browse(panel);
    assertEquals(List.of("../", "node"), listed);
    assertEquals("/usr/bin/node", form.myInterpreterPathField.getText());

    listed.clear();
    // A closed port makes the login test fail, so no browser dialog opens and the field keeps its
    // text.
    field(panel, "Port:").setText(String.valueOf(closedPort()));
    form.myInterpreterPathField.setText("/usr");
    browse(panel);
    assertEquals(List.of(), listed);
    assertEquals("/usr", form.myInterpreterPathField.getText());
  }

  /** Each credentials type validated, the radio switch keeping each type's interpreter path, and dispose. */
  @Test
  void sshVagrantAndDeploymentChoicesValidatedSwitchedAndDisposed() {
    Disposable parent = () -> {};
    CreateRemoteSdkForm form = new CreateRemoteSdkForm(ourProject, parent, BUNDLE, true);
    JPanel panel = form.getMainPanel();
    assertEquals("Host is not specified", validate(form));
    field(panel, "Host:").setText("127.0.0.1");
    field(panel, "Port:").setText("0");
    // Port 0 falls outside the allowed range of 1 to 65535.
    assertEquals("Port must be a number from 1 to 65535", validate(form));
    field(panel, "Port:").setText("22");
    assertEquals("User name is not specified", validate(form));
    field(panel, "User name:").setText(USER);
    assertEquals("Interpreter path is not specified", validate(form));
    form.myInterpreterPathField.setText("/usr/bin/node");
    assertEquals("Temp files path is not specified", validate(form));
    form.myHelpersPathField.setText("/tmp");
    // Once host, port, user, interpreter path and temp files path are filled, the SSH credentials
    // resolve to port 22.
    assertEquals("OK 22", validate(form));

    button(panel, "Vagrant").doClick();
    // Each credentials type keeps its own interpreter path, so the Vagrant one starts empty.
    assertEquals("", form.myInterpreterPathField.getText());
    // The instance folder defaults to the project base path, where startServer wrote the
    // Vagrantfile.
    assertEquals(ourProject.getBasePath(), field(panel, "Vagrant instance folder:").getText());
    assertEquals("OK " + ourServer.getPort(), validate(form));
    // A blank folder counts as not specified.
    field(panel, "Vagrant instance folder:").setText(" ");
    assertEquals("Vagrant instance folder is not specified", validate(form));

    button(panel, "Deployment configuration").doClick();
    // In deployment mode the interpreter path label anchors to the deployment form's label.
    assertSame(form.myDeploymentForm.getNavigatableLabel(), form.myInterpreterPathLabel.getAnchor());
    form.myDeploymentForm.myDeploymentConfigurationsCombo.selectServer(ourShared);
    assertEquals("OK " + ourServer.getPort(), validate(form));

    button(panel, "SSH Credentials").doClick();
    // Switching back restores the path typed for SSH earlier.
    assertEquals("/usr/bin/node", form.myInterpreterPathField.getText());

    Disposer.dispose(parent);
    assertTrue(form.myDisposed);
    fillSsh(panel, ourServer.getPort());
    // After dispose, Browse must not open a dialog; the callback fails the test if it is ever
    // called.
    DialogWrapper.setHeadlessUser(dialog -> fail("browsed after dispose"));
    browse(panel);
  }

  /**
   * Returns the error's text, or OK followed by the port of the credentials that validateFinal put
   * in the Ref, so the port each credentials type resolves to can be compared.
   */
  private static String validate(CreateRemoteSdkForm form) {
    Ref<FileTransferConfig> credentials = new Ref<>();
    Object error = form.validateFinal(credentials);
    RemoteCredentials login = credentials.get().getCredentials();
    return error != null ? error.toString() : "OK " + login.getPort();
  }
}
