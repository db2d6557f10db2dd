// Stand-in for the deployment plug-in's PublishConfig: a project's excluded paths and path mappings per server id.
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PublishConfig {
  private final Map<String, List<ExcludedPath>> myExcludedPaths = new ConcurrentHashMap<>();
  private final Map<String, List<DeploymentPathMapping>> myPathMappings = new ConcurrentHashMap<>();

  public static PublishConfig getInstance(Project project) {
    return project.getService(PublishConfig.class);
  }

  public List<ExcludedPath> getExcludedPaths(String serverId) {
    return new ArrayList<>(myExcludedPaths.getOrDefault(serverId, List.of()));
  }

  public void setExcludedPaths(String serverId, List<ExcludedPath> paths) {
    myExcludedPaths.put(serverId, new ArrayList<>(paths));
  }

  public List<DeploymentPathMapping> getPathMappings(String serverId) {
    return new ArrayList<>(myPathMappings.getOrDefault(serverId, List.of()));
  }

  public void setPathMappings(String serverId, List<DeploymentPathMapping> mappings) {
    myPathMappings.put(serverId, new ArrayList<>(mappings));
  }
}
