// Stand-in for the deployment plug-in's DeploymentPathMapping: a local folder and its deployment path.
package com.jetbrains.plugins.webDeployment.config;

public class DeploymentPathMapping {
}
