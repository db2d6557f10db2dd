package com.jetbrains.nodejs.remote.docker;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.NodeFileTransfer;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.nodejs.run.NodeJsRunConfiguration;

import org.jetbrains.annotations.NotNull;

/**
 * Files of a Docker run: the container sees local files through the interpreter's path mappings and the volume
 * bindings of the run's container settings; the longest matching local root wins.
 */
public class DockerFileTransfer extends NodeFileTransfer {
  @NotNull private final DockerCredentialsHolder myCredentials;
  @NotNull private final NodeJsRunConfiguration myConfiguration;
  @NotNull private final PathMappingSettings myMappings;
  private NodeJSDockerRunner.DockerInputParameters myDockerInputParameters;
  private String myContainerId;

  public DockerFileTransfer(@NotNull DockerCredentialsHolder credentials,
                            @NotNull NodeJsRunConfiguration configuration,
                            @NotNull PathMappingSettings mappings) {
    myCredentials = credentials;
    myConfiguration = configuration;
    myMappings = mappings;
  }

  void setDockerInputParameters(NodeJSDockerRunner.DockerInputParameters dockerInputParameters) {
    myDockerInputParameters = dockerInputParameters;
  }

  /** The container the run started, once it is created. */
  void setContainerId(String containerId) {
    myContainerId = containerId;
  }

  /** A local path that neither the mappings nor the volumes cover can not be seen in the container. */
  @Override
  public String getRemotePath(String localPath) throws ExecutionException {
    PathMappingSettings mappings = new PathMappingSettings(myMappings.getPathMappings());
    DockerContainerSettings settings = myDockerInputParameters != null
                                       ? myDockerInputParameters.myContainerSettings
                                       : myConfiguration.getCopyableUserData(DockerContainerSettings.KEY);
    if (settings != null) {
      for (DockerVolumeBinding binding : settings.getVolumeBindings()) {
        mappings.add(new PathMappingSettings.PathMapping(binding.getHostPath(), binding.getContainerPath()));
      }
    }
    String remotePath = mappings.convertToRemote(localPath);
    if (remotePath.equals(localPath)) {
      throw new ExecutionException(localPath + " is not mapped into the container of image " + myCredentials.getImageName());
    }
    return remotePath;
  }
}
