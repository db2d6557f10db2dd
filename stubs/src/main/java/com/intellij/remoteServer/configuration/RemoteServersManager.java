// Stand-in for the host IDE's list of configured server accounts.
package com.intellij.remoteServer.configuration;

import com.intellij.remoteServer.ServerType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteServersManager {
  private static final RemoteServersManager INSTANCE = new RemoteServersManager();
  /**
   * The servers live only in this in-memory list, while the host's manager saves configured
   * servers with the IDE settings.
   */
  private final List<RemoteServer<?>> myServers = new CopyOnWriteArrayList<>();

  public static RemoteServersManager getInstance() {
    return INSTANCE;
  }

  public void addServer(RemoteServer<?> server) {
    myServers.add(server);
  }

  @SuppressWarnings("unchecked")
  public <C> RemoteServer<C> findByName(String name, ServerType<C> type) {
    for (RemoteServer<?> server : myServers) {
      if (server.getType() == type && server.getName().equals(name)) return (RemoteServer<C>)server;
    }
    return null;
  }
}
