/*
 * Converts paths between host and container with a mapping set rebuilt on every call from the
 * fixed path mappings plus the volume bindings of the current container settings. Writes and
 * deletes happen on the host side of a mapping. A path that converts to itself counts as unmapped
 * and fails with an ExecutionException. Once setDockerInputParameters has been called, its
 * container settings take the place of those stored on the run configuration.
 */
package com.jetbrains.nodejs.remote.docker;

import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.NodeFileTransfer;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.nodejs.run.NodeJsRunConfiguration;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;

/**
 * Files of a Docker run: the container sees local files through the interpreter's path mappings and the volume
 * bindings of the run's container settings (the longest matching root wins), so a file is moved by writing or
 * deleting its local side.
 */
public class DockerFileTransfer implements NodeFileTransfer {
  @NotNull private final DockerCredentialsHolder myCredentials;
  @NotNull private final NodeJsRunConfiguration myConfiguration;
  @NotNull private final PathMappingSettings myMappings;
  /**
   * Null until set; until then the container settings come from the run configuration's copyable
   * user data.
   */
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

  private PathMappingSettings getAllMappings() {
    PathMappingSettings mappings = new PathMappingSettings(myMappings.getPathMappings());
    DockerContainerSettings settings = myDockerInputParameters != null
                                       ? myDockerInputParameters.myContainerSettings
                                       : myConfiguration.getCopyableUserData(DockerContainerSettings.KEY);
    if (settings != null) {
      for (DockerVolumeBinding binding : settings.getVolumeBindings()) {
        // Each binding maps its host path, the local side, to its container path, the remote side.
        mappings.add(new PathMappingSettings.PathMapping(binding.getHostPath(), binding.getContainerPath()));
      }
    }
    return mappings;
  }

  /** A path that neither the mappings nor the volumes cover can not be seen on the other side. */
  private String convert(String path, boolean toRemote) throws ExecutionException {
    PathMappingSettings mappings = getAllMappings();
    String converted = toRemote ? mappings.convertToRemote(path) : mappings.convertToLocal(path);
    // With /work/app mapped to /app, /work/app/index.js becomes /app/index.js, while /etc/x comes
    // back unchanged and fails here.
    if (converted.equals(path)) {
      throw new ExecutionException(path + " is not mapped between this machine and the container of image " + myCredentials.getImageName());
    }
    return converted;
  }

  @NotNull
  @Override
  public String getRemotePath(@NotNull String localPath) throws ExecutionException {
    return convert(localPath, true);
  }

  @NotNull
  @Override
  public String copyToRemoteTmpFile(@NotNull String remoteDir, @NotNull String fileName, @NotNull String content) throws ExecutionException {
    try {
      String baseName = FileUtil.getNameWithoutExtension(fileName);
      // The remote folder is converted to its host folder, and the temp file is made there;
      // "run.js" gives prefix "run" and suffix ".js".
      File file = Files.createTempFile(new File(convert(remoteDir, false)).toPath(), baseName, fileName.substring(baseName.length())).toFile();
      FileUtil.writeToFile(file, content);
      // Returns the container's view of the new file, converted through the same mappings.
      return getRemotePath(file.getPath());
    }
    catch (IOException e) {
      // File system failures are rethrown as ExecutionExceptions.
      throw new ExecutionException(e);
    }
  }

  @Override
  public void deleteRemote(@NotNull String remotePath) throws ExecutionException {
    // Deleting the host side of the mapping removes the file the container sees.
    FileUtil.delete(new File(convert(remotePath, false)));
  }
}
