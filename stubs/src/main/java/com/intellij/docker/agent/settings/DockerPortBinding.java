// Stand-in for the host's Docker port binding: container port published on a host port (and address).
package com.intellij.docker.agent.settings;

public class DockerPortBinding {
  private int containerPort;
  private int hostPort;
  private String protocol = "tcp";
  private String hostIp;

  public DockerPortBinding() {
  }

  public DockerPortBinding(int containerPort, int hostPort, String protocol, String hostIp) {
    this.containerPort = containerPort;
    this.hostPort = hostPort;
    this.protocol = protocol;
    this.hostIp = hostIp;
  }

  public int getContainerPort() {
    return containerPort;
  }

  public int getHostPort() {
    return hostPort;
  }

  public String getProtocol() {
    return protocol;
  }

  public String getHostIp() {
    return hostIp;
  }
}
