// Stand-in for the host IDE's RemoteCredentials: where and as whom to log in over SSH.
package com.intellij.remote;

public interface RemoteCredentials {
  String getHost();

  int getPort();

  String getUserName();

  String getPassword();
}
