// Stand-in for the host's Docker server type.
package com.intellij.docker;

import com.intellij.remoteServer.ServerType;

public class DockerCloudType extends ServerType<DockerCloudConfiguration> {
  private static final DockerCloudType INSTANCE = new DockerCloudType();

  private DockerCloudType() {
    super("docker");
  }

  public static DockerCloudType getInstance() {
    return INSTANCE;
  }
}
