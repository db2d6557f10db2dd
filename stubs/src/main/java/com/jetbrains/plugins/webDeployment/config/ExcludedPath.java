// Stand-in for the deployment plug-in's ExcludedPath: a local or remote path left out of deployment.
package com.jetbrains.plugins.webDeployment.config;

public class ExcludedPath {
}
