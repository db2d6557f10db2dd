// Stand-in for the host's Docker helpers: a real docker-java client for the account's API URL, error wrapping.
package com.intellij.docker.remote.run.runtime;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.command.CreateContainerCmd;
import com.github.dockerjava.api.exception.InternalServerErrorException;
import com.github.dockerjava.api.exception.NotFoundException;
import com.github.dockerjava.core.DefaultDockerClientConfig;
import com.github.dockerjava.core.DockerClientConfig;
import com.github.dockerjava.core.DockerClientImpl;
import com.github.dockerjava.zerodep.ZerodepDockerHttpClient;
import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.configuration.RemoteServer;

public class DockerUtil {
  /** "C:\a\b" becomes "/c/a/b"; other paths only get forward slashes. */
  public static String toUnixPath(String path) {
    String p = path.replace('\\', '/');
    return p.length() > 1 && p.charAt(1) == ':' ? "/" + Character.toLowerCase(p.charAt(0)) + p.substring(2) : p;
  }

  public static DockerClientConfig getDockerClientConfig(RemoteServer<DockerCloudConfiguration> account) {
    return DefaultDockerClientConfig.createDefaultConfigBuilder()
      .withDockerHost(account.getConfiguration().getApiUrl())
      .withDockerTlsVerify(false)
      .build();
  }

  public static String getDockerHost(DockerClientConfig config) {
    return config.getDockerHost().toString();
  }

  public static DockerClient createDockerClient(DockerClientConfig config) {
    return DockerClientImpl.getInstance(config, new ZerodepDockerHttpClient.Builder().dockerHost(config.getDockerHost()).build());
  }

  /** Pulling is not done here: a missing image fails the create whatever pullIfMissing says. */
  public static String doCreateContainer(DockerClient client, CreateContainerCmd command, String imageName, boolean pullIfMissing) {
    return command.exec().getId();
  }

  public static RemoteSdkException propagateNotFoundException(NotFoundException e, String imageName) {
    return new RemoteSdkException("Can not run image " + imageName + ": " + e.getMessage(), e);
  }

  public static RemoteSdkException propagateInternalServerErrorException(InternalServerErrorException e) {
    return new RemoteSdkException("Docker error: " + e.getMessage(), e);
  }

  public static RemoteSdkException propagateRemoteSdkException(RuntimeException e) {
    return new RemoteSdkException("Can not connect to Docker: " + e.getMessage(), e);
  }
}
