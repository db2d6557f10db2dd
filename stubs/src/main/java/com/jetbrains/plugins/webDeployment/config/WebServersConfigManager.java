// Stand-in for the deployment plug-in's server list: every server in memory; changes are published on DEPLOYMENT_CONFIG.
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebServersConfigManager {
  private static final WebServersConfigManager ourInstance = new WebServersConfigManager();
  private final List<WebServerConfig> myServers = new CopyOnWriteArrayList<>();

  public static WebServersConfigManager getInstance(Project project) {
    return ourInstance;
  }

  public List<WebServerConfig> getServers() {
    return List.copyOf(myServers);
  }

  public WebServerConfig findServer(String id) {
    return myServers.stream().filter(s -> s.getId().equals(id)).findFirst().orElse(null);
  }

  public void addServer(WebServerConfig server) {
    myServers.add(server);
    changed();
  }

  public void removeServer(WebServerConfig server) {
    myServers.remove(server);
    changed();
  }

  /** Appends " (2)", " (3)"... while another server has the name. */
  public void setUniqueName(WebServerConfig server) {
    String name = server.getName();
    for (int i = 2; isNameTaken(server); i++) server.setName(name + " (" + i + ")");
  }

  private boolean isNameTaken(WebServerConfig server) {
    return myServers.stream().anyMatch(s -> s != server && s.getName().equals(server.getName()));
  }

  /** Makes a project-level server application-level and returns it. */
  public WebServerConfig moveServer(WebServerConfig server) {
    server.setIsProjectLevel(false);
    changed();
    return server;
  }

  private static void changed() {
    ApplicationManager.getApplication().getMessageBus().syncPublisher(WebDeploymentTopics.DEPLOYMENT_CONFIG).deploymentConfigChanged();
  }
}
