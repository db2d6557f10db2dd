// Stand-in for the host's Docker volume binding: a host folder mounted at a container path.
package com.intellij.docker.agent.settings;

public class DockerVolumeBinding {
  private String containerPath;
  private String hostPath;
  private boolean readOnly;

  public DockerVolumeBinding() {
  }

  public DockerVolumeBinding(String containerPath, String hostPath, boolean readOnly) {
    this.containerPath = containerPath;
    this.hostPath = hostPath;
    this.readOnly = readOnly;
  }

  public String getContainerPath() {
    return containerPath;
  }

  public String getHostPath() {
    return hostPath;
  }

  public boolean isReadOnly() {
    return readOnly;
  }
}
