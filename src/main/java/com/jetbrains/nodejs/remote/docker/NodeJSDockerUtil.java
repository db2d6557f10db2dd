/*
 * Helpers for Node.js Docker runs: a check that the Docker integration classes are present, a
 * lookup of the named Docker account among remote servers, and the building of a client config for
 * that account, with failures raised as RemoteSdkException. It also holds a user-data key and the
 * name of the environment variable that the runner sets to "1".
 */
package com.jetbrains.nodejs.remote.docker;

import com.github.dockerjava.core.DockerClientConfig;
import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;

import org.jetbrains.annotations.NotNull;

public class NodeJSDockerUtil {
  private static final Logger LOG = Logger.getInstance("#com.jetbrains.nodejs.remote.NodeJSDockerUtil");
  public static final Key<Boolean> GENERATE_IMAGE = Key.create("Node.JS.Docker.Generate.Image");
  public static final String JETBRAINS_REMOTE_RUN = "JETBRAINS_REMOTE_RUN";

  /**
   * Reports whether the Docker support it needs is present: the Docker cloud type and the docker-java client.
   */
  public static boolean integrationEnabled() {
    try {
      // Class.forName throws rather than returning null, so the catch is what turns a missing
      // docker-java into false. LinkageError covers classes that are present but fail to link.
      return Class.forName("com.github.dockerjava.core.DockerClientImpl") != null && DockerCloudType.getInstance() != null;
    } catch (ClassNotFoundException | LinkageError e) {
      return false;
    }
  }

  static DockerClientConfig createDockerClientConfig(@NotNull RemoteServer<DockerCloudConfiguration> account) throws RemoteSdkException {
    try {
      return DockerUtil.getDockerClientConfig(account);
    } catch (RuntimeException e) {
      throw DockerUtil.propagateRemoteSdkException(e);
    }
  }

  @NotNull
  public static RemoteServer<DockerCloudConfiguration> getAccount(@NotNull DockerCredentialsHolder credentials) throws RemoteSdkException {
    final String serverName = credentials.getAccountName();
    // A null or empty account name is rejected before any lookup.
    if (StringUtil.isEmpty(serverName)) {
      throw new RemoteSdkException("Docker account not specified");
    }
    // Only servers of the Docker cloud type are searched, by exact name.
    RemoteServer<DockerCloudConfiguration> server = RemoteServersManager.getInstance().findByName(serverName, DockerCloudType.getInstance());
    if (server == null) {
      throw new RemoteSdkException("Docker account not found");
    }
    return server;
  }
}
