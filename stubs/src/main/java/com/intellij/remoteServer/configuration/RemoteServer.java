// Stand-in for the host IDE's configured server account: a name, its type and its settings.
package com.intellij.remoteServer.configuration;

import com.intellij.remoteServer.ServerType;

public class RemoteServer<C> {
  private final String myName;
  private final ServerType<C> myType;
  private final C myConfiguration;

  public RemoteServer(String name, ServerType<C> type, C configuration) {
    myName = name;
    myType = type;
    myConfiguration = configuration;
  }

  public String getName() {
    return myName;
  }

  public ServerType<C> getType() {
    return myType;
  }

  public C getConfiguration() {
    return myConfiguration;
  }
}
