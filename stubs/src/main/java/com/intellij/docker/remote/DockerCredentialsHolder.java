// Stand-in for the host's Docker interpreter credentials: the account (server) name and the image.
package com.intellij.docker.remote;

import com.intellij.remote.RemoteSdkAdditionalData;

public class DockerCredentialsHolder {
  private final String myAccountName;
  private final String myImageName;

  public DockerCredentialsHolder(String accountName, String imageName) {
    myAccountName = accountName;
    myImageName = imageName;
  }

  /** The Docker credentials of a Docker interpreter; null for any other kind. */
  public static DockerCredentialsHolder tryGetDockerCredentials(RemoteSdkAdditionalData data) {
    return data instanceof DockerSdkAdditionalData ? ((DockerSdkAdditionalData)data).getCredentials() : null;
  }

  public String getAccountName() {
    return myAccountName;
  }

  public String getImageName() {
    return myImageName;
  }
}
