/*
 * Lets a Node.js run configuration whose interpreter is a Docker remote interpreter run or debug
 * the app inside a container. createRemoteRuntimeSession and overrideFileTransfer first check with
 * isMatchingConfiguration that the interpreter resolves to remote data of the Docker connection
 * type, then build a ParametersWorker to obtain credentials and path mappings.
 * MyRuntimeSessionHelper writes helper files (debug proxy script, Dockerfile, start script) into
 * the project when it is constructed; createProcessHandler later rewrites the command line for
 * debugging, builds an image or uses the configured one, starts the container and passes its id to
 * the DockerFileTransfer. readExternal and writeExternal persist the container settings and the
 * auto-configure flag as copyable user data, and HelperFileCreator with findName either reuses
 * files of identical content or picks a free numbered name.
 */
package com.jetbrains.nodejs.remote.docker;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.core.command.BuildImageResultCallback;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.docker.remote.run.runtime.DockerExecProcess;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.internal.statistic.UsageTrigger;
import com.intellij.javascript.nodejs.NodeFileTransfer;
import com.intellij.javascript.nodejs.NodeJSRemoteInterpreterManager;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterChangeListener;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.javascript.nodejs.interpreter.remote.NodeJsRemoteInterpreter;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Getter;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.util.Consumer;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.SystemProperties;
import com.intellij.util.xmlb.XmlSerializer;
import com.jetbrains.nodejs.run.NodeJSRunConfigurationExtension;
import com.jetbrains.nodejs.run.NodeJSRuntimeSession;
import com.jetbrains.nodejs.run.NodeJsRunConfiguration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeJSDockerRunConfigurationExtension extends NodeJSRunConfigurationExtension {

  /**
   * Resolves the remote interpreter data for one configuration; the fields stay null when
   * integration is disabled, the exe path is blank, the interpreter is not remote or the lookup
   * throws, so callers treat a null credentials holder as "not a Docker run".
   */
  static class ParametersWorker {
    private final Project myProject;
    private RemoteSdkAdditionalData mySdkAdditionalData;
    private DockerCredentialsHolder myDockerCredentialsHolder;
    private PathMappingSettings myMappings;

    public ParametersWorker(@NotNull NodeJsRunConfiguration configuration) {
      myProject = configuration.getProject();

      // The early returns still leave myProject set, so getMappings can be called later even
      // though mySdkAdditionalData is null.
      if (!NodeJSDockerUtil.integrationEnabled()) {
        return;
      }

      String rawExePath = configuration.getRawExePath();
      if (StringUtil.isEmptyOrSpaces(rawExePath)) {
        return;
      }
      NodeJsInterpreterRef ref = NodeJsInterpreterRef.create(rawExePath);
      NodeJsRemoteInterpreter remoteInterpreter = NodeJsRemoteInterpreter.tryCast(ref.resolveWithoutAliases());
      if (remoteInterpreter == null) {
        return;
      }

      try {
        NodeJSRemoteInterpreterManager manager = NodeJSRemoteInterpreterManager.getInstance();
        assert manager != null;
        mySdkAdditionalData = manager.getRemoteSdkAdditionalData(myProject, rawExePath);
        myDockerCredentialsHolder = DockerCredentialsHolder.tryGetDockerCredentials(mySdkAdditionalData);
      }
      catch (ExecutionException e) {
      }
    }

    /**
     * Computes the mappings at most once per worker and caches them; if setupMappings throws,
     * nothing is cached and the next call tries again.
     */
    public PathMappingSettings getMappings() throws ExecutionException {
      if (myMappings != null) {
        return myMappings;
      }
      myMappings = NodeJSRemoteInterpreterManager.getInstance().setupMappings(myProject, mySdkAdditionalData);
      return myMappings;
    }

    public RemoteSdkAdditionalData getSdkAdditionalData() {
      return mySdkAdditionalData;
    }

    public DockerCredentialsHolder getDockerCredentialsHolder() {
      return myDockerCredentialsHolder;
    }
  }

  /**
   * One instance per launch; the constructor already writes the helper files, so file errors
   * surface as ExecutionException before any process or image work begins.
   */
  private static class MyRuntimeSessionHelper implements RuntimeSessionHelper {
    public static final String REMOTE_DEBUG_JS = "RemoteDebug.js";
    public static final String DOCKERFILE = "Dockerfile";
    public static final String SHELL = "start.sh";
    private static final String JB_DIR = "JetBrainsHelpers";
    /**
     * Project property key under which the host temp directory for node_modules is stored, so the
     * same directory is reused across runs.
     */
    private static final String NODE_MODULES_MAP_FOLDER = "NodeJS.Docker.Node.modules.map.folder";
    @NotNull private final Project myProject;
    @NotNull private final ParametersWorker myParametersWorker;
    @NotNull private final NodeJsRunConfiguration myRunConfiguration;
    private final boolean myIsDebug;
    private final NodeJSDockerRunner.DockerInputParameters myDockerInputParameters;
    @Nullable private File myLocalDebugProxyFile;
    @Nullable private File myLocalDockerFile;
    @Nullable private File myLocalShellFile;
    /**
     * Remote (container) form of the app path, set by configuredAppPath; createDebugCommandLine
     * uses it to split the arguments before and after the app.
     */
    private String myNotProxiedPath;
    private final boolean myGenerateImage;
    private VirtualFile myPackageJson;
    private DockerFileTransfer myFileTransfer;

    public MyRuntimeSessionHelper(@NotNull final Project project,
                                  @NotNull final ParametersWorker parametersWorker,
                                  @NotNull final NodeJsRunConfiguration runConfiguration,
                                  final boolean isDebug,
                                  @NotNull NodeFileTransfer fileTransfer) throws ExecutionException {
      myProject = project;
      myParametersWorker = parametersWorker;
      myRunConfiguration = runConfiguration;
      myIsDebug = isDebug;
      // Must be computed before createHelperFilesUnderProjectRoot, which reads myGenerateImage to
      // decide whether to write the Dockerfile and start script.
      myGenerateImage = isGenerateImage(runConfiguration);
      myDockerInputParameters = new NodeJSDockerRunner.DockerInputParameters(myProject, myRunConfiguration, parametersWorker.getDockerCredentialsHolder());

      createHelperFilesUnderProjectRoot();

      // Only a DockerFileTransfer receives the input parameters here and the container id after
      // execute; any other transfer is left untouched.
      if (fileTransfer instanceof DockerFileTransfer) {
        myFileTransfer = (DockerFileTransfer) fileTransfer;
        myFileTransfer.setDockerInputParameters(myDockerInputParameters);
      }
    }

    public List<Integer> getUsedPorts() {
      return null;
    }

    public void onProcessStarted(ProcessHandler processHandler) {
    }

    @Nullable
    public String getDebugHost() {
      return URI.create(myDockerInputParameters.myRemoteServer.getConfiguration().getApiUrl()).getHost();
    }

    public String configureAppFilePath(File localUsualPath, String workingDirectory, NodeJSRuntimeSession executionSession)
      throws ExecutionException {
      return null;
    }

    /**
     * Converts the local app path to its container path through the interpreter mappings; a null
     * path is skipped, leaving myNotProxiedPath unset.
     */
    public void configuredAppPath(@Nullable String configuredPath) throws ExecutionException {
      if (configuredPath != null) {
        myNotProxiedPath = myParametersWorker.getMappings().convertToRemote(configuredPath);
      }
    }

    public List<String> getNodeParameters() {
      return null;
    }

    public List<AnAction> getRunDebugActions() {
      return null;
    }

    /**
     * Debug rewriting needs the proxy file and a non-negative port; a generated image needs the
     * auto-configure flag and both the Dockerfile and start script to exist, otherwise the
     * configured image name is used as is.
     */
    public ProcessHandler createProcessHandler(GeneralCommandLine commandLine, int debugPort, List<Integer> openPorts)
      throws ExecutionException {

      if (myIsDebug && myLocalDebugProxyFile != null && debugPort >= 0) {
        commandLine = createDebugCommandLine(commandLine, debugPort);
      }

      final NodeJSDockerRunner runner = new NodeJSDockerRunner(myDockerInputParameters);
      if (myGenerateImage && myLocalDockerFile != null && myLocalShellFile != null) {
        UsageTrigger.trigger("node.js.docker.generated.run");

        // The build runs synchronously under a cancellable modal progress; if the user cancels,
        // the method returns false and ProcessCanceledException is thrown so no container is
        // started.
        if (!ProgressManager.getInstance().runProcessWithProgressSynchronously(new ThrowableComputable<Boolean, ExecutionException>() {
          @Override
          public Boolean compute() throws ExecutionException {
            final String nodeModules = findNodeModules();
            runner.withImage(buildNewImage(myDockerInputParameters.myDockerClient));
            // The project base directory is mounted as a volume; when a node_modules folder exists
            // next to package.json it is paired with a per-project host temp directory.
            runner.addVolumeMapping(new File(myProject.getBasePath()));
            if (nodeModules != null) {
              try {
                runner.addTmpVolumeMapping(
                  nodeModules,
                  getTmpMappingPathForNodeModules()
                );
              }
              catch (IOException e) {
                throw new ExecutionException(e);
              }
            }
            // The interpreter becomes the container path of start.sh, which prepares node_modules
            // and then runs the real interpreter with the same arguments.
            runner.withRemoteInterpreter(myDockerInputParameters.myPathMappingSettings.convertToRemote(myLocalShellFile.getAbsolutePath()));
            return true;
          }
        }, "Building Project Image", true, myProject)) {
          throw new ProcessCanceledException();
        }
      }
      else {
        UsageTrigger.trigger("node.js.docker.custom.run");
        runner.withImage(myParametersWorker.getDockerCredentialsHolder().getImageName());
      }

      DockerExecProcess process = runner.execute(commandLine, openPorts);
      // The container id is known only after execute, so the file transfer can be told about it
      // only at this point.
      if (myFileTransfer != null) myFileTransfer.setContainerId(process.getContainerId());

      return new KillableColoredProcessHandler(process, commandLine.getCommandLineString());
    }

    /**
     * Reuses the stored directory while it still exists; otherwise creates a fresh one under the
     * IDE temp path if that lies inside the user home, else directly under the home, and stores
     * the new path.
     */
    @NotNull
    private String getTmpMappingPathForNodeModules() throws IOException {
      PropertiesComponent propertiesComponent = PropertiesComponent.getInstance(myProject);
      String tmpPath = propertiesComponent.getValue(NODE_MODULES_MAP_FOLDER);
      // Checking isDirectory handles a stored path whose folder was deleted since the last run.
      if (tmpPath == null || !new File(tmpPath).isDirectory()) {
        File tmpDir = new File(PathManager.getTempPath());
        File homeDir = new File(SystemProperties.getUserHome());
        tmpPath = FileUtil.createTempDirectory(
          FileUtil.isAncestor(homeDir, tmpDir, false) ? tmpDir : homeDir,
          NODE_MODULES, null, true
        ).getAbsolutePath();
        propertiesComponent.setValue(NODE_MODULES_MAP_FOLDER, tmpPath);
      }
      return tmpPath;
    }

    @Nullable
    private String findNodeModules() {
      // Depends on myPackageJson having been set by createDockerfileContents; returns null for
      // custom-image runs, when no package.json was found, or when it has no sibling node_modules.
      if (myPackageJson != null) {
        final VirtualFile parent = myPackageJson.getParent();
        final VirtualFile nodeModules = parent.findChild(NODE_MODULES);
        if (nodeModules != null) {
          return nodeModules.getPath();
        }
      }
      return null;
    }

    /**
     * Wraps the app in the debug proxy: keeps the environment, drops every "--debug…" flag, keeps earlier arguments, then
     * puts the proxy script, its flags and the port before the app path, followed by the app's own
     * arguments. Example: "--debug-brk=5858 --harmony app.js foo" with port 5858 becomes
     * "--harmony <proxy> -breakatentrypoint -machineport 5858 app.js foo".
     */
    @NotNull
    private GeneralCommandLine createDebugCommandLine(GeneralCommandLine commandLine, int debugPort) throws ExecutionException {
      assert myLocalDebugProxyFile != null;
      // The proxy lives in the helpers folder under the project root, so its container path comes
      // from the same mappings as the app path.
      String proxyPath = myParametersWorker.getMappings().convertToRemote(myLocalDebugProxyFile.getAbsolutePath());
      final GeneralCommandLine proxyCommandLine = new GeneralCommandLine();
      proxyCommandLine.setWorkDirectory(commandLine.getWorkDirectory());
      proxyCommandLine.setExePath(commandLine.getExePath());
      proxyCommandLine.withEnvironment(commandLine.getEnvironment());

      Iterator<String> iterator = commandLine.getParametersList().getParameters().iterator();
      while (iterator.hasNext()) {
        String next = iterator.next();
        if (next.startsWith("--debug")) {
          // skip
        }
        else if (next.equals(myNotProxiedPath)) {
          break;
        }
        else {
          proxyCommandLine.addParameter(next);
        }
      }
      proxyCommandLine.addParameters(proxyPath, "-breakatentrypoint", "-machineport", String.valueOf(debugPort), myNotProxiedPath);
      while (iterator.hasNext()) {
        proxyCommandLine.addParameter(iterator.next());
      }
      return proxyCommandLine;
    }

    private String buildNewImage(DockerClient dockerClient) throws ExecutionException {
      // The image is tagged with the project name; awaitImageId blocks until the build ends, and
      // runtime failures from the build are wrapped in ExecutionException with their message.
      BuildImageResultCallback resultCallback = dockerClient.buildImageCmd().withTag(myProject.getName()).withDockerfile(myLocalDockerFile).exec(new BuildImageResultCallback());
      try {
        return resultCallback.awaitImageId();
      }
      catch (RuntimeException e) {
        throw new ExecutionException("Problem during building project image: " + e.getMessage(), e);
      }
    }

    /**
     * Finds or creates the helpers folder first, even for plain runs without image generation; the
     * debug proxy is written only for debug, the Dockerfile and start script only when
     * auto-configure is on and a package.json exists.
     */
    private void createHelperFilesUnderProjectRoot() throws ExecutionException {
      final VirtualFile subdir = findSubdir(myProject, JB_DIR);
      try {
        if (myIsDebug) {
          final URL resource = NodeJSDockerRunConfigurationExtension.class.getResource(REMOTE_DEBUG_JS);
          if (resource == null) {
            throw new ExecutionException("Can not find template to create debug proxy");
          }
          // The bundled template is read through the VFS; a missing resource or unresolvable URL
          // both end the launch with the same message.
          VirtualFile template = VfsUtil.findFileByURL(resource);
          if (template == null) {
            throw new ExecutionException("Can not find template to create debug proxy");
          }
          String text = VfsUtilCore.loadText(template);
          myLocalDebugProxyFile = new HelperFileCreator(REMOTE_DEBUG_JS, text).withSubdir(subdir).execute(myProject);
          if (myLocalDebugProxyFile == null) {
            throw new ExecutionException("Can not create debug proxy");
          }
        }

        if (!myGenerateImage) {
          return;
        }
        final String contents = createDockerfileContents();
        // A null result means no package.json was found; then neither the Dockerfile nor the start
        // script is written, and createProcessHandler falls back to the configured image.
        if (contents != null) {
          // The Dockerfile is placed in the package.json directory so that its COPY of
          // package.json refers to the file beside it.
          myLocalDockerFile = new HelperFileCreator(DOCKERFILE, contents).withSubdir(myPackageJson.getParent()).execute(myProject);
          if (myLocalDockerFile == null) {
            throw new ExecutionException("Can not create " + DOCKERFILE);
          }

          String shellContents = createShellScriptContents();
          myLocalShellFile = new HelperFileCreator(SHELL, shellContents).withSubdir(subdir).execute(myProject);
          if (myLocalShellFile == null) {
            throw new ExecutionException("Can not create " + SHELL);
          }
          // The executable bit is required because start.sh is passed as the interpreter path of
          // the container command.
          FileUtil.setExecutableAttribute(myLocalShellFile.getAbsolutePath(), true);
        }
      }
      catch (IOException e) {
        throw new ExecutionException(e);
      }
    }


    /**
     * Has the side effect of setting myPackageJson, which the Dockerfile placement and
     * findNodeModules rely on. The generated Dockerfile installs dependencies into
     * /tmp/project_modules inside the image, on top of the configured base image.
     */
    private String createDockerfileContents() throws ExecutionException {
      myPackageJson = findPackageJson();
      if (myPackageJson == null) {
        return null;
      }

      return "# Created by " + ApplicationNamesInfo.getInstance().getFullProductName() + "\n" +
             "FROM " + myParametersWorker.getDockerCredentialsHolder().getImageName() + "\n" +
             "WORKDIR /tmp/project_modules\n" +
             "COPY package.json /tmp/project_modules/package.json\n" +
             "RUN npm install .\n";
    }

    /**
     * Copies the node_modules installed in the image into /opt/project, falling back to npm
     * install without bin links if the copy fails, then runs the interpreter forwarding all script
     * arguments via "$@".
     */
    private String createShellScriptContents() {
    return "#!/bin/sh\n" +
           "# Created by " + ApplicationNamesInfo.getInstance().getFullProductName() + "\n" +
           "cp -r -L /tmp/project_modules/node_modules " + "/opt/project" +
           " || (echo 'Can not copy node_modules from image, installing locally' && npm --no-bin-links install .)\n" +
           myDockerInputParameters.mySdkAdditionalData.getInterpreterPath() +
           " \"$@\"";
    }

    /**
     * Looks in the working directory first and falls back to the project base only when the two
     * differ, e.g. a working dir <base>/server without package.json yields <base>/package.json;
     * returns null if neither has one.
     */
    private VirtualFile findPackageJson() throws ExecutionException {
      File ioWorkingDirectory = new File(myRunConfiguration.getWorkingDirectory());
      VirtualFile vfWorkingDirectory = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(ioWorkingDirectory);
      // refreshAndFindFileByIoFile returns null for a path the VFS cannot find, which ends the
      // launch instead of silently skipping image generation.
      if (vfWorkingDirectory == null) {
        throw new ExecutionException("Can not find working directory: " + ioWorkingDirectory.getPath());
      }

      VirtualFile packageJson = vfWorkingDirectory.findChild(PACKAGE_JSON);
      if (packageJson == null && !FileUtil.filesEqual(ioWorkingDirectory, new File(myProject.getBasePath()))) {
        return myProject.getBaseDir().findChild(PACKAGE_JSON);
      }
      return packageJson;
    }
  }

  /**
   * Writes a helper file with given contents into a base folder, unless an equal file already
   * exists there.
   */
  private static class HelperFileCreator {
    @NotNull
    private final String myTemplateName;
    @NotNull
    private final String myTemplateContents;
    private VirtualFile myBase;

    private HelperFileCreator(@NotNull String templateName, @NotNull String templateContents) {
      myTemplateName = templateName;
      myTemplateContents = templateContents;
    }

    public HelperFileCreator withSubdir(@NotNull VirtualFile dir) {
      myBase = dir;
      return this;
    }

    public File execute(@NotNull Project project) throws ExecutionException {
      // When withSubdir was not called, the file goes into the project base directory.
      myBase = myBase == null ? project.getBaseDir() : myBase;
      // Splits at the last dot: "RemoteDebug.js" gives "RemoteDebug" and "js"; "Dockerfile" or a
      // name starting with a dot (idx 0) keeps the whole name and an empty extension.
      final int idx = myTemplateName.lastIndexOf('.');
      final String name = idx > 0 ? myTemplateName.substring(0, idx) : myTemplateName;
      final String extension = idx > 0 ? myTemplateName.substring(idx + 1) : "";

      try {
        // Children are checked in name order, so "RemoteDebug.js" wins over "RemoteDebug1.js" when
        // both match; any child whose name starts with the base name and holds identical text is
        // reused, so repeated runs do not pile up copies.
        for (VirtualFile child : sortByName(myBase.getChildren())) {
          if (child.getName().startsWith(name) && myTemplateContents.equals(FileUtil.loadFile(new File(child.getPath())))) {
            return new File(child.getPath());
          }
        }

        return createUtilFile(name, extension, new ByteArrayInputStream(myTemplateContents.getBytes(CharsetToolkit.UTF8_CHARSET)));
      }
      catch (IOException e) {
        throw new ExecutionException(e);
      }
    }

    private File createUtilFile(@NotNull String baseName, @NotNull String extension, @NotNull InputStream is) throws ExecutionException {
      try {
        // findName tries "start.sh", "start1.sh", "start2.sh" and so on; a null result is returned
        // as is and the callers turn it into an ExecutionException.
        String newName = findName(myBase, baseName, extension.isEmpty() ? "" : "." + extension);
        if (newName == null) {
          return null;
        }
        final File toFile = new File(myBase.getPath(), newName);
        try (FileOutputStream fos = new FileOutputStream(toFile)) {
          FileUtil.copy(is, fos);
        }
        return toFile;
      }
      catch (IOException e) {
        throw new ExecutionException(e);
      }
      finally {
        try {
          is.close();
        }
        catch (IOException ignored) {}
      }
    }
  }

  private static final String NODE_MODULES = "node_modules";
  private static final String PACKAGE_JSON = "package.json";
  /**
   * Folder names that VOLUMES_FILTER excludes; entries are compared in lower case on
   * case-insensitive file systems.
   */
  private static final Set<String> NAMES_TO_FILTER = new HashSet<>(Arrays.asList(NODE_MODULES, Project.DIRECTORY_STORE_FOLDER, ".dockerignore"));

  @Nullable
  @Override
  protected RuntimeSessionHelper createLocalRuntimeSession(@NotNull NodeJsRunConfiguration runConfiguration,
                                                           @NotNull ExecutionEnvironment environment) throws ExecutionException {

    // Docker runs are handled only through the remote session path; local sessions are never taken
    // over here.
    return null;
  }

  @Nullable
  @Override
  protected RuntimeSessionHelper createRemoteRuntimeSession(@NotNull NodeJsRunConfiguration runConfiguration,
                                                            @NotNull ExecutionEnvironment environment,
                                                            @NotNull NodeFileTransfer fileTransfer) throws ExecutionException {

    // Returns null, leaving the run to other handlers, unless the interpreter is a Docker remote
    // and credentials were resolved; debug mode is recognised only by the default debug executor
    // id.
    if (!isMatchingConfiguration(runConfiguration)) return null;

    ParametersWorker parametersWorker = new ParametersWorker(runConfiguration);
    DockerCredentialsHolder credentials = parametersWorker.getDockerCredentialsHolder();
    if (credentials == null) return null;

    final boolean isDebug = DefaultDebugExecutor.EXECUTOR_ID.equals(environment.getExecutor().getId());

    return new MyRuntimeSessionHelper(runConfiguration.getProject(), parametersWorker, runConfiguration, isDebug, fileTransfer);
  }

  @Override
  protected void readExternal(@NotNull NodeJsRunConfiguration runConfiguration, @NotNull Element element) throws InvalidDataException {
    // Container settings are read from the same element writeExternal serializes into; the
    // auto-configure flag is set only when its attribute parses as true, and an unparseable value
    // is ignored, leaving it unset.
    runConfiguration.putCopyableUserData(DockerContainerSettings.KEY, XmlSerializer.deserialize(element, DockerContainerSettings.class));

    final Attribute generateImage = element.getAttribute(NodeJSDockerUtil.GENERATE_IMAGE.toString());
    try {
      if (generateImage != null && Boolean.TRUE.equals(generateImage.getBooleanValue())) {
        runConfiguration.putCopyableUserData(NodeJSDockerUtil.GENERATE_IMAGE, true);
      }
    }
    catch (DataConversionException e) {
      //skip
    }
  }

  @Override
  protected void writeExternal(@NotNull NodeJsRunConfiguration runConfiguration, @NotNull Element element) throws WriteExternalException {
    final DockerContainerSettings data = runConfiguration.getCopyableUserData(DockerContainerSettings.KEY);
    if (data != null) {
      XmlSerializer.serializeInto(data, element);
    }

    // The attribute is written only when the flag is true, so an absent attribute reads back as
    // false.
    if (isGenerateImage(runConfiguration)) {
      element.setAttribute(NodeJSDockerUtil.GENERATE_IMAGE.toString(), String.valueOf(true));
    }
  }

  @Nullable
  @Override
  public NodeFileTransfer overrideFileTransfer(@NotNull NodeJsRunConfiguration configuration) throws ExecutionException {
    if (!isMatchingConfiguration(configuration)) return null;

    ParametersWorker parametersWorker = new ParametersWorker(configuration);

    DockerCredentialsHolder credentials = parametersWorker.getDockerCredentialsHolder();
    if (credentials == null) return null;

    // getMappings can throw here, so a mapping failure stops the transfer from being created
    // rather than returning null.
    return new DockerFileTransfer(credentials, configuration, parametersWorker.getMappings());
  }

  @Override
  protected boolean isApplicableFor(@NotNull NodeJsRunConfiguration configuration) {
    if (!NodeJSDockerUtil.integrationEnabled()) return false;
    return true;
  }

  /**
   * Repeats ParametersWorker's interpreter resolution without the integration check; returns false
   * for a blank path, a non-remote interpreter, a non-Docker connection type or a failed lookup.
   */
  private static boolean isMatchingConfiguration(@NotNull NodeJsRunConfiguration configuration) {
    String rawExePath = configuration.getRawExePath();
    if (StringUtil.isEmptyOrSpaces(rawExePath)) return false;

    NodeJsInterpreterRef ref = NodeJsInterpreterRef.create(rawExePath);
    NodeJsRemoteInterpreter remoteInterpreter = NodeJsRemoteInterpreter.tryCast(ref.resolveWithoutAliases());
    if (remoteInterpreter == null) return false;

    try {
      NodeJSRemoteInterpreterManager manager = NodeJSRemoteInterpreterManager.getInstance();
      assert manager != null;
      RemoteSdkAdditionalData data = manager.getRemoteSdkAdditionalData(configuration.getProject(), rawExePath);
      if (!DockerCredentialsType.getInstance().equals(data.getRemoteConnectionType())) return false;
    }
    catch (ExecutionException e) {
      return false;
    }
    return true;
  }

  @Override
  protected boolean isEnabledFor(@NotNull NodeJsRunConfiguration applicableConfiguration, @Nullable RunnerSettings runnerSettings) {
    return true;
  }

  @Override
  protected boolean showEditorInMainPage(@NotNull NodeJsRunConfiguration runConfiguration) {
    return true;
  }

  @Nullable
  @Override
  protected <P extends NodeJsRunConfiguration> SettingsEditor<P> createEditor(@NotNull P configuration,
                                                                              @NotNull Getter<String> currentInterpreterGetter,
                                                                              Consumer<NodeJsInterpreterChangeListener> listenerRegistrar) {
    return new NodeJSRunDockerContainerSettingsEditor<P>(configuration, listenerRegistrar);
  }

  @Override
  public void checkConfiguration(@NotNull NodeJsRunConfiguration configuration, String nodePath) throws RuntimeConfigurationException{
    if (!isMatchingConfiguration(configuration)) return;

    ParametersWorker parametersWorker = new ParametersWorker(configuration);
    DockerCredentialsHolder credentials = parametersWorker.getDockerCredentialsHolder();
    if (credentials == null) return;

    DockerContainerSettings data = configuration.getCopyableUserData(DockerContainerSettings.KEY);
    // Without auto-configure the remote paths come only from volume bindings, so at least one
    // binding is required.
    if (!isGenerateImage(configuration) && (data == null || data.getVolumeBindings().isEmpty())) {
      throw new RuntimeConfigurationException(
        "Remote working directory and target file can not be determined." +
        "<br/>" +
        "Currently you need to either define one or more volume bindings in Docker container settings, or choose 'Auto configure' option.");
    }

    // On Windows the project base path must lie under the user home, matching the home-based temp
    // folder chosen for node_modules.
    if (configuration.getProject().getBasePath() != null && SystemInfo.isWindows) {
      final File basePath = new File(configuration.getProject().getBasePath());
      if (!FileUtil.isAncestor(new File(SystemProperties.getUserHome()), basePath, false)) {
        throw new RuntimeConfigurationException(
          "On Windows only a folder under 'C:\\Users' can be mapped to a Docker volume.<br/>" +
          "To run/debug the project in Docker container, please create a project under the <b>user home</b> folder.");
      }
    }
  }

  private static boolean isGenerateImage(@NotNull NodeJsRunConfiguration runConfiguration) {
    return Boolean.TRUE.equals(runConfiguration.getCopyableUserData(NodeJSDockerUtil.GENERATE_IMAGE));
  }

  /**
   * Reuses the first directory, in name order, whose name starts with the given name, e.g.
   * "JetBrainsHelpers" or "JetBrainsHelpers1"; otherwise creates the first free numbered name
   * inside a write command action, which VFS changes require.
   */
  private static VirtualFile findSubdir(@NotNull final Project project, @NotNull String name) throws ExecutionException {
    for (VirtualFile child : sortByName(project.getBaseDir().getChildren())) {
      if (child.getName().startsWith(name) && child.isDirectory()) {
        return child;
      }
    }

    final String newName = findName(project.getBaseDir(), name, "");
    if (newName == null) {
      throw new ExecutionException("Can not create helpers directory locally");
    }

    return new WriteCommandAction<VirtualFile>(project) {
      @Override
      protected void run(@NotNull Result<VirtualFile> result) throws Throwable {
        result.setResult(project.getBaseDir().createChildDirectory(this, newName));
      }
    }.execute().getResultObject();
  }

  public static final Condition<VirtualFile> VOLUMES_FILTER = new Condition<VirtualFile>() {
    @Override
    public boolean value(VirtualFile file) {
      // On a case-insensitive file system the name is lowercased, so ".DockerIgnore" is filtered
      // like ".dockerignore".
      String name = SystemInfo.isFileSystemCaseSensitive ? file.getName() : file.getName().toLowerCase();
      return !NAMES_TO_FILTER.contains(name);
    }
  };

  /**
   * Sorts the given array in place and returns it; String.compareTo is ordinal, so
   * "JetBrainsHelpers10" sorts before "JetBrainsHelpers2".
   */
  static VirtualFile[] sortByName(VirtualFile[] children) {
    Arrays.sort(children, new Comparator<VirtualFile>() {
      @Override
      public int compare(VirtualFile o1, VirtualFile o2) {
        return o1.getName().compareTo(o2.getName());
      }
    });
    return children;
  }

  /**
   * Index 0 uses the bare name, then 1 to 999 are appended before the extension; null is returned
   * when all 1000 candidates already exist.
   */
  static String findName(@NotNull VirtualFile base, @NotNull String baseName, @NotNull String extensionWithDot) {
    for (int i = 0; i < 1000; i++) {
      final String newName = baseName + (i == 0 ? "" : String.valueOf(i)) + extensionWithDot;
      if (base.findChild(newName) == null) {
        return newName;
      }
    }
    return null;
  }
}
