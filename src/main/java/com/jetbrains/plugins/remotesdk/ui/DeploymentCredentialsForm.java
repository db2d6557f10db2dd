/*
 * Adapts the deployment form to remote SDKs. It ignores deployment change events and, when
 * credentials update, writes the server's SFTP URL into the label passed as portLabel, leaving
 * hostLabel untouched.
 */
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.WebDeploymentCredentialsHolder;

import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The deployment choice of the remote SDK form: an SFTP deployment server, whose login is shown as
 * its URL.
 */
public class DeploymentCredentialsForm extends RemoteSdkByDeploymentForm {
  public DeploymentCredentialsForm(@Nullable Project project, @NotNull Disposable parentDisposable) {
    super(project, parentDisposable);
  }

  /** The credentials are read through getDeploymentCredentials when the choice is validated. */
  @Override
  public void onDeploymentUpdated(@NotNull WebDeploymentCredentialsHolder deploymentCredentials) {
  }

  @Override
  public void updateCredentials(@Nullable RemoteCredentials sshConfig, @NotNull JLabel hostLabel, @NotNull JLabel portLabel,
                                @Nullable Runnable runnable) {
    // A null login clears the label, and in both cases the runnable, if any, runs after the label
    // is set.
    portLabel.setText(sshConfig == null ? "" : CreateRemoteSdkForm.sftpUrl(sshConfig));
    if (runnable != null) runnable.run();
  }
}
