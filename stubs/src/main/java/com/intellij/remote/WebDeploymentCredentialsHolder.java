// Stand-in for the host IDE's WebDeploymentCredentialsHolder: a deployment server's id and name with its SSH credentials.
package com.intellij.remote;

public class WebDeploymentCredentialsHolder {
  private final String myWebServerConfigId;
  private final String myWebServerConfigName;
  private final RemoteCredentials mySshCredentials;

  public WebDeploymentCredentialsHolder() {
    this(null, null, null);
  }

  public WebDeploymentCredentialsHolder(String webServerConfigId, String webServerConfigName, RemoteCredentials sshCredentials) {
    myWebServerConfigId = webServerConfigId;
    myWebServerConfigName = webServerConfigName;
    mySshCredentials = sshCredentials;
  }

  public String getWebServerConfigId() {
    return myWebServerConfigId;
  }

  public String getWebServerConfigName() {
    return myWebServerConfigName;
  }

  public RemoteCredentials getSshCredentials() {
    return mySshCredentials;
  }
}
