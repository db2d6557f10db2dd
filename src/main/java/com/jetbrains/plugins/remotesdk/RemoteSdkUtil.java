/*
 * Provides SSH and SFTP helpers for the remote SDK forms. Every connection goes through openSftp,
 * which logs in with one SshClient that is started lazily and shared by all callers.
 * testConnection opens a session and closes it at once to report whether the login works. The
 * browse dialog is given openSftp as a factory and opens its own sessions. Servers come from the
 * deployment configuration filtered to SFTP access, or are built on the spot from credentials for
 * a one-off browse.
 */
package com.jetbrains.plugins.remotesdk;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.remote.RemoteCredentials;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTextField;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.sftp.client.SftpClient;
import org.apache.sshd.sftp.client.SftpClientFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Deployment servers, connection tests and remote file choice for remote SDKs, over an SSH client
 * with SFTP.
 */
public class RemoteSdkUtil {
  /**
   * Bounds both the connect wait and the authentication wait in openSftp, so one login can take up
   * to about twenty seconds.
   */
  private static final long TIMEOUT_MILLIS = 10_000;
  /**
   * Created and started on first use inside client(); this class never stops it.
   */
  private static SshClient ourClient;

  @NotNull
  public static List<WebServerConfig> getSftpServerList(@Nullable Project project) {
    // Keeps only servers whose file transfer uses SFTP; the manager is looked up for the given
    // project, which may be null.
    return WebServersConfigManager.getInstance(project).getServers().stream()
      .filter(server -> server.getFileTransferConfig().getAccessType() == AccessType.SFTP)
      .collect(Collectors.toList());
  }

  /**
   * Logs in and starts SFTP. A failure is always reported next to the component; success only when
   * showSuccess is set.
   */
  public static boolean testConnection(JTextField component, RemoteCredentials credentials, boolean showSuccess) {
    // user@host:port, used in both the success and the error message.
    String server = credentials.getUserName() + "@" + credentials.getHost() + ":" + credentials.getPort();
    // try-with-resources closes the client as soon as it opens; only whether the login succeeds
    // matters here.
    try (SftpClient ignored = openSftp(credentials)) {
      if (showSuccess) Messages.showInfoMessage(component, "Connected to " + server, "Test Connection");
      return true;
    }
    catch (IOException | RuntimeException e) {
      Messages.showErrorDialog(component, "Cannot connect to " + server + ": " + e.getMessage(), "Test Connection");
      return false;
    }
  }

  /** Shows the server's files, starting from the field's path, and returns the closed dialog. */
  public static ServerBrowserDialog showBrowseRemoteDialog(String title, JTextField field, boolean foldersOnly, WebServerConfig server) {
    ServerBrowserDialog dialog =
      new ServerBrowserDialog(title, () -> openSftp(server.getFileTransferConfig().getCredentials()), field.getText(), foldersOnly);
    dialog.show();
    return dialog;
  }

  /** A deployment server that is in no list, for browsing with these credentials. */
  public static WebServerConfig createWebServer(RemoteCredentials credentials) {
    return new WebServerConfig(credentials.getHost(), new FileTransferConfig(AccessType.SFTP, credentials));
  }

  /** The remote path chosen in the file browser, or null when it is cancelled. */
  @Nullable
  public static String chooseRemoteFile(@Nullable Project project, RemoteCredentials credentials, boolean foldersOnly) {
    ServerBrowserDialog dialog = showBrowseRemoteDialog("Choose Remote Path", new JTextField(), foldersOnly, createWebServer(credentials));
    WebServerConfig.RemotePath path = dialog.isOK() ? dialog.getPath() : null;
    // Null when the dialog is cancelled, and also when it returns no path.
    return path == null ? null : path.path;
  }

  private static SftpClient openSftp(RemoteCredentials credentials) throws IOException {
    // Each verify waits up to the timeout and throws on failure: here for the connection, below
    // for authentication.
    ClientSession session = client().connect(credentials.getUserName(), credentials.getHost(), credentials.getPort())
      .verify(TIMEOUT_MILLIS).getSession();
    try {
      if (credentials.getPassword() != null) session.addPasswordIdentity(credentials.getPassword());
      session.auth().verify(TIMEOUT_MILLIS);
      // singleSessionInstance makes closing the SFTP client also close its session, so callers
      // hold one resource.
      return SftpClientFactory.instance().createSftpClient(session).singleSessionInstance();
    }
    catch (IOException | RuntimeException e) {
      // Any failure after connecting closes the session before the same exception is rethrown, so
      // a failed login leaves no session open.
      session.close();
      throw e;
    }
  }

  /**
   * synchronized so concurrent first callers create and start only one client.
   */
  private static synchronized SshClient client() {
    if (ourClient == null) {
      ourClient = SshClient.setUpDefaultClient();
      ourClient.setServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE);
      ourClient.start();
    }
    return ourClient;
  }
}
