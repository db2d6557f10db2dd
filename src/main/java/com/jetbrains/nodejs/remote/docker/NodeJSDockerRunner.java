/*
 * Builds, starts and attaches to a Docker container that runs a Node.js command line. A
 * DockerInputParameters object first resolves the SDK data, the container settings, the Docker
 * account and client, and the path mappings. The runner then collects the image name, bound
 * volumes and an optional remote script. execute() builds one create-container command from the
 * command line, the container settings and the requested ports, then creates the container,
 * attaches to its output and starts it. The environment and volume builders in ContainerData add
 * up across calls, so withImage and every volume mapping must come before execute.
 */
package com.jetbrains.nodejs.remote.docker;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.command.CreateContainerCmd;
import com.github.dockerjava.api.exception.InternalServerErrorException;
import com.github.dockerjava.api.exception.NotFoundException;
import com.github.dockerjava.api.model.ExposedPort;
import com.github.dockerjava.api.model.InternetProtocol;
import com.github.dockerjava.api.model.PortBinding;
import com.github.dockerjava.api.model.Ports;
import com.github.dockerjava.core.DockerClientConfig;
import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.run.common.EnvsBuilder;
import com.intellij.docker.remote.run.common.ExtraHostsBuilder;
import com.intellij.docker.remote.run.common.LinksBuilder;
import com.intellij.docker.remote.run.common.VolumesBuilder;
import com.intellij.docker.remote.run.runtime.DockerExecProcess;
import com.intellij.docker.remote.run.runtime.DockerUtil;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.javascript.nodejs.NodeJSRemoteInterpreterManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.util.Function;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.nodejs.run.NodeJsRunConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NodeJSDockerRunner {
  /**
   * Uses the same logger category string as NodeJSDockerUtil.
   */
  private static final Logger LOG = Logger.getInstance("#com.jetbrains.nodejs.remote.NodeJSDockerUtil");
  @NotNull private final ContainerData myContainerData;
  @NotNull private final DockerInputParameters myDockerInputParameters;
  /**
   * When null, the SDK's interpreter path is run directly; otherwise this path is passed to
   * /bin/sh.
   */
  private String myRemoteInterpreter;

  public NodeJSDockerRunner(@NotNull DockerInputParameters dockerInputParameters) {
    myDockerInputParameters = dockerInputParameters;
    myContainerData = new ContainerData();
    myRemoteInterpreter = null;
  }

  public NodeJSDockerRunner withImage(@NotNull String imageName) {
    myContainerData.myImageName = imageName;
    return this;
  }

  /**
   * Pairs the remote path that the SDK path mappings give for the file's absolute path with that
   * local path, in system-independent Unix form, as a bound volume.
   */
  public void addVolumeMapping(@NotNull File localFile) {
    final String remotePath = myDockerInputParameters.myPathMappingSettings.convertToRemote(localFile.getAbsolutePath());
    myContainerData.myVolumesBuilder.addBoundVolume(remotePath, DockerUtil.toUnixPath(FileUtil.toSystemIndependentName(localFile.getAbsolutePath())), false);
  }

  /**
   * Like addVolumeMapping, but the remote side comes from localPath while the local side is
   * localTmpPath, so the temporary file's content is bound where the original path maps remotely.
   */
  public void addTmpVolumeMapping(@NotNull String localPath, @NotNull String localTmpPath) throws IOException {
    final String remotePath = myDockerInputParameters.myPathMappingSettings.convertToRemote(localPath);
    myContainerData.myVolumesBuilder.addBoundVolume(remotePath, DockerUtil.toUnixPath(FileUtil.toSystemIndependentName(localTmpPath)), false);
  }

  public NodeJSDockerRunner withRemoteInterpreter(@NotNull String path) {
    myRemoteInterpreter = path;
    return this;
  }

  /**
   * Order matters: the command-line step adds its environment first, the settings step then adds
   * its own and decides publish-all, and only then are ports mapped. The process is returned
   * already attached and started.
   */
  public DockerExecProcess execute(@NotNull GeneralCommandLine commandLine, final List<Integer> ports) throws RemoteSdkException {
    final DockerClient dockerClient = myDockerInputParameters.myDockerClient;
    CreateContainerCmd createContainerCmd = dockerClient.createContainerCmd(myContainerData.myImageName);
    prepareCreateContainerCommandFromCommandLine(createContainerCmd, commandLine);
    List<DockerPortBinding> portBindings = new ArrayList<DockerPortBinding>();
    prepareCreateContainerCommandFromContainerSettings(createContainerCmd, portBindings);
    // With publish-all set, the requested ports are not mapped at all; with both lists empty there
    // is nothing to map, so the port calls are skipped.
    if (!myDockerInputParameters.myContainerSettings.isPublishAllPorts() && (!ports.isEmpty() || !portBindings.isEmpty())) {
      addPortsMappings(createContainerCmd, ports, portBindings);
    }
    // This withEnv replaces the one set in the settings step with the builder's full content, both
    // command-line and settings entries.
    createContainerCmd.withEnv(myContainerData.myEnvironmentBuilder.withPassParentEnvironment(true).build());
    // Binds include those from add*VolumeMapping calls and the settings' volume bindings.
    createContainerCmd.withBinds(myContainerData.myVolumesBuilder.buildBinds());
    try {
      String containerId = DockerUtil.doCreateContainer(dockerClient, createContainerCmd, myContainerData.myImageName, true);
      String machineName = myDockerInputParameters.myRemoteServer.getConfiguration().getMachine();
      DockerExecProcess process = DockerExecProcess.Factory.newProcess(dockerClient, machineName, containerId, myDockerInputParameters.myDockerHost, true);
      LOG.debug("Attaching to container {" + containerId + "}");
      // Attaching before starting means output from the first moment reaches the process callback;
      // withLogs(true) also replays anything already logged.
      dockerClient.attachContainerCmd(containerId).withStdOut(true).withStdErr(true).withLogs(true).withFollowStream(true).exec(process.getCallback());
      LOG.debug("Starting container {" + containerId + "}");
      dockerClient.startContainerCmd(containerId).exec();
      return process;
    } catch (NotFoundException e) {
      // A missing image or container becomes an exception that names the image.
      throw DockerUtil.propagateNotFoundException(e, myContainerData.myImageName);
    } catch (InternalServerErrorException e) {
      throw DockerUtil.propagateInternalServerErrorException(e);
    }
  }

  /**
   * Each requested port p maps host port p to container port p with no host IP, for example [9229]
   * gives host "9229" to 9229 exposed. Each settings binding adds its own host IP, host port and
   * parsed protocol. When the same port is in both lists, both entries are kept.
   */
  private static void addPortsMappings(@NotNull CreateContainerCmd createContainerCmd,
                                       @NotNull  List<Integer>  ports, List<DockerPortBinding> portBindings) {
    List<PortBinding> bindings = new ArrayList<PortBinding>(ContainerUtil.map(ports, new Function<Integer, PortBinding>() {
      @Override
      public PortBinding fun(Integer port) {
        return new PortBinding(new Ports.Binding(null, String.valueOf(port)), new ExposedPort(port));
      }
    }));
    final List<ExposedPort> exposedPorts = new ArrayList<ExposedPort>(ContainerUtil.map(ports, new Function<Integer, ExposedPort>() {
      @Override
      public ExposedPort fun(Integer port) {
        return new ExposedPort(port);
      }
    }));
    bindings.addAll(ContainerUtil.map(portBindings, new Function<DockerPortBinding, PortBinding>() {
      @Override
      public PortBinding fun(DockerPortBinding binding) {
        ExposedPort exposedPort = new ExposedPort(binding.getContainerPort(), InternetProtocol.parse(binding.getProtocol()));
        // The exposed-port list is filled as a side effect of this eager map, so it is complete
        // before withExposedPorts below.
        exposedPorts.add(exposedPort);
        return new PortBinding(new Ports.Binding(binding.getHostIp(), String.valueOf(binding.getHostPort())), exposedPort);
      }
    }));

    createContainerCmd.withPortBindings(bindings);
    createContainerCmd.withExposedPorts(exposedPorts);
  }

  /**
   * Only the parameters of the command line are used, never its executable. With remote script
   * "/tmp/run.sh" and parameters ["app.js"], the command is ["/bin/sh", "/tmp/run.sh", "app.js"];
   * without one, it is [interpreterPath, "app.js"].
   */
  private void prepareCreateContainerCommandFromCommandLine(@NotNull CreateContainerCmd createContainerCmd,
                                                            @NotNull GeneralCommandLine commandLine) {
    File directory = commandLine.getWorkDirectory();
    if (directory != null) {
      createContainerCmd.withWorkingDir(DockerUtil.toUnixPath(directory.getPath()));
    }
    List<String> cmd = new ArrayList<String>();
    if (myRemoteInterpreter == null) {
      cmd.add(myDockerInputParameters.mySdkAdditionalData.getInterpreterPath());
    } else {
      cmd.add("/bin/sh");
      cmd.add(myRemoteInterpreter);
    }
    cmd.addAll(commandLine.getParametersList().getList());
    createContainerCmd.withCmd(cmd);
    // Marks the container process with JETBRAINS_REMOTE_RUN=1 next to the command-line
    // environment.
    myContainerData.myEnvironmentBuilder.addEnvs(commandLine.getEnvironment()).addEnv(NodeJSDockerUtil.JETBRAINS_REMOTE_RUN, "1");
  }

  /**
   * Publish-all and explicit port bindings exclude each other: bindings are only collected when
   * publish-all is off.
   */
  private void prepareCreateContainerCommandFromContainerSettings(@NotNull CreateContainerCmd createContainerCmd, List<DockerPortBinding> portBindings) {
    myContainerData.myEnvironmentBuilder.addEnvs(myDockerInputParameters.myContainerSettings.getEnvVars());
    createContainerCmd.withEnv(myContainerData.myEnvironmentBuilder.withPassParentEnvironment(true).build());
    if (myDockerInputParameters.myContainerSettings.isPublishAllPorts()) {
      createContainerCmd.withPublishAllPorts(true);
    } else {
      portBindings.addAll(myDockerInputParameters.myContainerSettings.getPortBindings());
    }
    // A disabled network takes precedence over any network mode; an empty mode leaves Docker's
    // default.
    if (myDockerInputParameters.myContainerSettings.isNetworkDisabled()) {
      createContainerCmd.withNetworkDisabled(true);
    } else if (StringUtil.isNotEmpty(myDockerInputParameters.myContainerSettings.getNetworkMode())) {
      createContainerCmd.withNetworkMode(myDockerInputParameters.myContainerSettings.getNetworkMode());
    }
    createContainerCmd.withLinks(LinksBuilder.builder().addLinks(myDockerInputParameters.myContainerSettings.getLinks()).build());
    createContainerCmd.withExtraHosts(ExtraHostsBuilder.builder().addExtraHosts(myDockerInputParameters.myContainerSettings.getExtraHosts()).build());
    myContainerData.myVolumesBuilder.addBoundVolumes(myDockerInputParameters.myContainerSettings.getVolumeBindings());
  }

  /**
   * Resolves once, from a project, a run configuration and credentials, everything a runner needs
   * to talk to Docker. A missing or unknown account makes the constructor throw.
   */
  static class DockerInputParameters {
    @NotNull final RemoteSdkAdditionalData mySdkAdditionalData;
    @NotNull final DockerContainerSettings myContainerSettings;
    @NotNull final RemoteServer<DockerCloudConfiguration> myRemoteServer;
    @NotNull final DockerClientConfig myDockerClientConfig;
    @NotNull final String myDockerHost;
    @NotNull final DockerClient myDockerClient;
    @NotNull final PathMappingSettings myPathMappingSettings;
    @NotNull final Project myProject;

    public DockerInputParameters(@NotNull final Project project,
                                 @NotNull NodeJsRunConfiguration configuration,
                                 @NotNull DockerCredentialsHolder credentials) throws ExecutionException {
      myProject = project;
      final String rawExePath = configuration.getRawExePath();
      final NodeJSRemoteInterpreterManager manager = NodeJSRemoteInterpreterManager.getInstance();
      // The remote interpreter manager must be registered for Docker runs to work at all.
      assert manager != null;
      mySdkAdditionalData = manager.getRemoteSdkAdditionalData(project, rawExePath);
      DockerContainerSettings containerSettings = configuration.getCopyableUserData(DockerContainerSettings.KEY);
      // Falls back to the project's default settings when the run configuration carries none.
      if (containerSettings == null) {
        containerSettings = DockerContainerSettings.defaultSettings(project);
      }
      myContainerSettings = containerSettings;
      myRemoteServer = NodeJSDockerUtil.getAccount(credentials);
      myDockerClientConfig = NodeJSDockerUtil.createDockerClientConfig(myRemoteServer);
      myDockerHost = DockerUtil.getDockerHost(myDockerClientConfig);
      myDockerClient = DockerUtil.createDockerClient(myDockerClientConfig);
      // The mappings are computed from the same SDK data, and addVolumeMapping uses them to get
      // remote paths.
      myPathMappingSettings = manager.setupMappings(project, mySdkAdditionalData);
    }
  }

  /**
   * Per-runner mutable state. Its builders are never cleared, so a second execute on the same
   * runner starts from everything the first one added.
   */
  private static class ContainerData {
    private String myImageName;
    private final VolumesBuilder myVolumesBuilder = VolumesBuilder.builder();
    private final EnvsBuilder myEnvironmentBuilder = EnvsBuilder.builder();

    public ContainerData() {
    }
  }
}
