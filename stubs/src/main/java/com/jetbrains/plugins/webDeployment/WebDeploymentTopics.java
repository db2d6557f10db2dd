// Stand-in for the deployment plug-in's message bus topics.
package com.jetbrains.plugins.webDeployment;

import com.intellij.util.messages.Topic;

public class WebDeploymentTopics {
  public static final Topic<DeploymentConfigChangeListener> DEPLOYMENT_CONFIG =
    new Topic<>("deployment config", DeploymentConfigChangeListener.class);
}
