// Stand-in for the deployment plug-in's FileTransferConfig: the access type and login of a deployment server.
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.remote.RemoteCredentials;

public class FileTransferConfig {
  private final AccessType myAccessType;
  private final RemoteCredentials myCredentials;

  public FileTransferConfig(AccessType accessType, RemoteCredentials credentials) {
    myAccessType = accessType;
    myCredentials = credentials;
  }

  public AccessType getAccessType() {
    return myAccessType;
  }

  public RemoteCredentials getCredentials() {
    return myCredentials;
  }
}
