// Stand-in for the host IDE's credentials holder: SSH host, port, user name and password as plain values.
package com.intellij.remote;

public class RemoteCredentialsHolder implements RemoteSdkCredentials {
  private final String myHost;
  private final int myPort;
  private final String myUserName;
  private final String myPassword;

  /**
   * The values are fixed here, while the IDE's holder has setters.
   */
  public RemoteCredentialsHolder(String host, int port, String userName, String password) {
    myHost = host;
    myPort = port;
    myUserName = userName;
    myPassword = password;
  }

  @Override
  public String getHost() {
    return myHost;
  }

  @Override
  public int getPort() {
    return myPort;
  }

  @Override
  public String getUserName() {
    return myUserName;
  }

  @Override
  public String getPassword() {
    return myPassword;
  }
}
