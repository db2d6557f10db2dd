// Stand-in for the deployment plug-in's listener of deployment configuration changes.
package com.jetbrains.plugins.webDeployment;

public interface DeploymentConfigChangeListener {
  void deploymentConfigChanged();

  void optionsChanged();

  void excludedPathsChanged();
}
