// Stand-in for the host IDE's remote SDK data: the SDK's connection kind and its credentials.
package com.intellij.remote;

import com.intellij.openapi.project.Project;

public class RemoteSdkAdditionalData {
  private final CredentialsType myConnectionType;
  private final RemoteSdkCredentials myCredentials;

  public RemoteSdkAdditionalData(CredentialsType connectionType, RemoteSdkCredentials credentials) {
    myConnectionType = connectionType;
    myCredentials = credentials;
  }

  public CredentialsType getRemoteConnectionType() {
    return myConnectionType;
  }

  public RemoteSdkCredentials getRemoteSdkCredentials(Project project, boolean allowSynchronousInteraction) throws InterruptedException {
    return myCredentials;
  }
}
