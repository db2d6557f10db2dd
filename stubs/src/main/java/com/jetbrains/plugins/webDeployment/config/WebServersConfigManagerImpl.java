// Stand-in for the deployment plug-in's WebServersConfigManagerImpl: the servers of the one server list.
package com.jetbrains.plugins.webDeployment.config;

import java.util.List;

public final class WebServersConfigManagerImpl {
  public static List<WebServerConfig> getServersFromAllOpenProjects(boolean includeDefault) {
    return WebServersConfigManager.getInstance(null).getServers();
  }
}
