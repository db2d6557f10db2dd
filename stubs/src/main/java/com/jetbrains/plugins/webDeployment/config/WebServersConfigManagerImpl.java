// Stand-in for the deployment plug-in's server settings: the servers configured in the open projects.
package com.jetbrains.plugins.webDeployment.config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebServersConfigManagerImpl {
  private static final List<WebServerConfig> ourServers = new CopyOnWriteArrayList<>();

  /** Does the host's part: a server configured in the deployment settings. */
  public static void addServer(WebServerConfig server) {
    ourServers.add(server);
  }

  public static void removeServer(WebServerConfig server) {
    ourServers.remove(server);
  }

  public static List<WebServerConfig> getServersFromAllOpenProjects(boolean includeDefault) {
    return new ArrayList<>(ourServers);
  }
}
