/*
 * Tests the Docker extension of Node.js run configurations end to end against a DockerTestHost. It
 * covers image generation with a Dockerfile and start script, a debug launch through a
 * RemoteDebug.js proxy, reuse and naming of helper files, configuration checks, and persistence of
 * settings. setUp gives each test a fresh host in a temporary folder and tearDown closes its
 * engine. run() drives a session until it exits and returns its output, and lastCreateRequest()
 * reads back the container-create request the engine recorded.
 */
package com.jetbrains.nodejs.remote.docker;

import com.google.gson.JsonObject;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerVolumeBinding;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerSdkAdditionalData;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.javascript.nodejs.NodeJSRemoteInterpreterManager;
import com.intellij.openapi.util.Key;
import com.intellij.remote.RemoteSdkException;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.nodejs.run.NodeJSRuntimeSession;
import com.jetbrains.nodejs.run.NodeJsRunConfiguration;
import standin.nodejs.RemoteNodeInterpreters;

import java.io.File;
import java.nio.file.Files;

import org.jdom.Element;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class NodeJSDockerRunConfigurationExtensionTest {
  @TempDir File myRoot;
  DockerTestHost myHost;

  @BeforeEach
  void setUp() throws Exception {
    // A fresh host per test keeps the engine's containers folder limited to this test's
    // containers, which lastCreateRequest relies on when it expects exactly one.
    myHost = new DockerTestHost(myRoot);
  }

  @AfterEach
  void tearDown() {
    myHost.close();
  }

  @Test
  void autoConfigureBuildsImageAndRunsAppThroughStartScript() throws Exception {
    // With image generation on, the Dockerfile is written next to this package.json, as the
    // Dockerfile check below shows.
    Files.writeString(myHost.app.toPath().resolve("package.json"), "{\"name\": \"app\"}");
    NodeJsRunConfiguration configuration = myHost.configuration();
    configuration.putCopyableUserData(NodeJSDockerUtil.GENERATE_IMAGE, true);
    // The parameter string is split into two arguments, and app.js joins them with a comma, giving
    // "args a,b env hi" together with GREETING.
    configuration.setApplicationParameters("a b");
    configuration.getEnvs().put("GREETING", "hi");
    // The check passes without any volume bindings because image generation is on;
    // checkConfigurationNeedsVolumesUnlessAutoConfigured shows it failing otherwise.
    configuration.checkConfiguration();

    assertTrue(run(configuration).contains("args a,b env hi"));
    // The base image comes from the interpreter's credentials, which name node:20.
    assertTrue(Files.readString(myHost.app.toPath().resolve("Dockerfile")).contains("FROM node:20\n"));
    File startScript = new File(myHost.app, "JetBrainsHelpers/start.sh");
    assertTrue(startScript.canExecute());
    // The generated start script ends by running node with every argument it receives.
    assertTrue(Files.readString(startScript.toPath()).endsWith("node \"$@\""));
    // A plain run executor writes no debug proxy into the helpers folder.
    assertFalse(new File(myHost.app, "JetBrainsHelpers/RemoteDebug.js").exists());
  }

  @Test
  void imageOfAWorkingDirectoryWithItsOwnPackageJsonIsBuiltFromThatFolder() throws Exception {
    File web = Files.createDirectories(myHost.app.toPath().resolve("web")).toFile();
    Files.writeString(web.toPath().resolve("package.json"), "{\"name\": \"web\"}");
    Files.copy(myHost.app.toPath().resolve("app.js"), web.toPath().resolve("app.js"));
    NodeJsRunConfiguration configuration = myHost.configuration();
    configuration.putCopyableUserData(NodeJSDockerUtil.GENERATE_IMAGE, true);
    configuration.setWorkingDirectory(web.getPath());
    // No parameters and no GREETING give an empty join plus undefined, hence the two spaces in the
    // expected text.
    assertTrue(run(configuration).contains("args  env undefined"));
    // The Dockerfile goes into the working directory that owns the nearer package.json, not into
    // the project root.
    assertTrue(new File(web, "Dockerfile").isFile());
  }

  /** Starts the run and returns its output once it has exited with 0. */
  private String run(NodeJsRunConfiguration configuration) throws Exception {
    // The listener is added before startNotify(), which starts delivering output events, so no
    // text is lost.
    ProcessHandler handler = new NodeJSRuntimeSession(configuration, myHost.environment(new DefaultRunExecutor())).start();
    StringBuilder output = new StringBuilder();
    handler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        output.append(event.getText());
      }
    });
    handler.startNotify();
    // waitFor returns false if the process has not ended within 60 seconds, which fails the test.
    assertTrue(handler.waitFor(60_000));
    // The collected output is the failure message, so a non-zero exit shows what the container
    // printed.
    assertEquals(0, handler.getExitCode(), output.toString());
    return output.toString();
  }

  @Test
  void debugRunPutsProxyBeforeAppAndKeepsEnvironment() throws Exception {
    NodeJsRunConfiguration configuration = myHost.configuration();
    DockerContainerSettings settings = new DockerContainerSettings();
    // An explicit volume binding stands in for image generation and satisfies the configuration
    // check.
    settings.getVolumeBindings().add(new DockerVolumeBinding("/opt/project", myHost.app.getPath(), false));
    configuration.putCopyableUserData(DockerContainerSettings.KEY, settings);
    // This variable must reach the container environment and also becomes the host the debugger
    // connects to, as the last assertion checks.
    configuration.getEnvs().put("REMOTE_DEBUG_LISTEN_HOST", "127.0.0.1");
    NodeJSRuntimeSession session = new NodeJSRuntimeSession(configuration, myHost.environment(new DefaultDebugExecutor()));
    ProcessHandler handler = session.start();
    try {
      assertTrue(new File(myHost.app, "JetBrainsHelpers/RemoteDebug.js").isFile());
      JsonObject request = lastCreateRequest();
      String port = String.valueOf(session.getDebugPort());
      // The proxy script runs before the app, is stopped at entry, and gets the session's debug
      // port; every path is translated through the /opt/project mapping.
      assertEquals("[\"node\",\"/opt/project/JetBrainsHelpers/RemoteDebug.js\",\"-breakatentrypoint\",\"-machineport\",\"" + port + "\",\"/opt/project/app.js\"]",
                   request.get("Cmd").toString());
      assertEquals("/opt/project", request.get("WorkingDir").getAsString());
      assertTrue(request.get("Env").toString().contains("REMOTE_DEBUG_LISTEN_HOST=127.0.0.1"));
      // The debug port is exposed as a TCP port so the debugger can reach the proxy from outside
      // the container.
      assertTrue(request.get("ExposedPorts").getAsJsonObject().has(port + "/tcp"));
      assertEquals("127.0.0.1", session.getDebugHost());
    }
    finally {
      // Destroying the process in finally stops the container even when an assertion fails.
      handler.destroyProcess();
    }
  }

  private JsonObject lastCreateRequest() throws Exception {
    // The engine keeps one subfolder per created container, named by the container id that
    // getCreateRequest takes.
    File[] containers = new File(myRoot, "engine/containers").listFiles();
    assertEquals(1, containers.length);
    return myHost.engine.getCreateRequest(containers[0].getName());
  }

  @Test
  void helperFilesAreReusedAndMissingFreeNameFails() throws Exception {
    NodeJsRunConfiguration configuration = myHost.configuration();
    configuration.putCopyableUserData(NodeJSDockerUtil.GENERATE_IMAGE, true);
    Files.writeString(myHost.app.toPath().resolve("package.json"), "{}");
    NodeJSDockerRunConfigurationExtension extension = new NodeJSDockerRunConfigurationExtension();
    ExecutionEnvironment environment = myHost.environment(new DefaultRunExecutor());
    // Two sessions with identical settings leave a single start.sh, so a helper whose content
    // already matches is reused rather than duplicated.
    for (int i = 0; i < 2; i++) extension.createRemoteRuntimeSession(configuration, environment, extension.overrideFileTransfer(configuration));
    assertArrayEquals(new String[]{"start.sh"}, new File(myHost.app, "JetBrainsHelpers").list());

    Files.writeString(myHost.app.toPath().resolve("JetBrainsHelpers/start.sh"), "other");
    // With start.sh and start1.sh through start999.sh all holding different content, no usable
    // name is left and the next session must fail.
    for (int i = 1; i < 1000; i++) Files.writeString(myHost.app.toPath().resolve("JetBrainsHelpers/start" + i + ".sh"), "other");
    ExecutionException e = assertThrows(ExecutionException.class, () ->
      extension.createRemoteRuntimeSession(configuration, environment, extension.overrideFileTransfer(configuration)));
    assertEquals("Can not create start.sh", e.getMessage());
  }

  @Test
  void checkConfigurationNeedsVolumesUnlessAutoConfigured() throws Exception {
    NodeJsRunConfiguration configuration = myHost.configuration();
    // A Docker interpreter with neither volume bindings nor image generation is rejected.
    assertThrows(RuntimeConfigurationException.class, configuration::checkConfiguration);
    DockerContainerSettings settings = new DockerContainerSettings();
    settings.getVolumeBindings().add(new DockerVolumeBinding("/src", myHost.app.getPath(), false));
    configuration.putCopyableUserData(DockerContainerSettings.KEY, settings);
    configuration.checkConfiguration();

    NodeJsRunConfiguration other = myHost.configuration();
    other.setRawExePath("ssh://host/node");
    other.checkConfiguration();
    // For a non-Docker interpreter the check passes and the extension supplies no file transfer,
    // returning null.
    assertNull(new NodeJSDockerRunConfigurationExtension().overrideFileTransfer(other));

    NodeJsRunConfiguration unknownAccount = myHost.configuration();
    // The interpreter is registered, but its account "nowhere" was never added as a server, so
    // starting fails with the message checked below.
    unknownAccount.setRawExePath("docker://nowhere/node");
    ((RemoteNodeInterpreters)NodeJSRemoteInterpreterManager.getInstance()).addInterpreter(unknownAccount.getRawExePath(), new DockerSdkAdditionalData(
      new DockerCredentialsHolder("nowhere", "node"), "node", new PathMappingSettings()));
    RemoteSdkException e = assertThrows(RemoteSdkException.class, () ->
      new NodeJSRuntimeSession(unknownAccount, myHost.environment(new DefaultRunExecutor())).start());
    assertEquals("Docker account not found", e.getMessage());
  }

  @Test
  void settingsSurviveWriteAndRead() throws Exception {
    NodeJsRunConfiguration configuration = myHost.configuration();
    DockerContainerSettings settings = new DockerContainerSettings();
    settings.getPortBindings().add(new DockerPortBinding(80, 8080, "udp", "127.0.0.1"));
    // Container path comes first and host path second; true makes it read-only, rendered as -v
    // /home/me/src:/src:ro.
    settings.getVolumeBindings().add(new DockerVolumeBinding("/src", "/home/me/src", true));
    settings.getEnvVars().add("A=1");
    settings.getLinks().add("db:database");
    settings.getExtraHosts().add("host:10.0.0.1");
    configuration.putCopyableUserData(DockerContainerSettings.KEY, settings);
    configuration.putCopyableUserData(NodeJSDockerUtil.GENERATE_IMAGE, true);
    Element element = new Element("configuration");
    configuration.writeExternal(element);

    NodeJsRunConfiguration read = myHost.configuration();
    // Reading into a fresh configuration proves both the container settings and the image
    // generation flag travel through the written element.
    read.readExternal(element);
    assertEquals("-p 127.0.0.1:8080:80/udp -v /home/me/src:/src:ro -e A=1 --link db:database --add-host host:10.0.0.1",
                 DockerContainerSettings.settingsToCli(read.getCopyableUserData(DockerContainerSettings.KEY)));
    assertEquals(Boolean.TRUE, read.getCopyableUserData(NodeJSDockerUtil.GENERATE_IMAGE));
  }
}
