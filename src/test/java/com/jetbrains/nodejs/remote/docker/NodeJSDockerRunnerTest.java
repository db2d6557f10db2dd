/*
 * Tests NodeJSDockerRunner directly, without a run session. Each test builds a runner from a
 * configuration's container settings plus a credentials holder for the DockerTestHost account. It
 * executes a command line in a container and then checks the process exit code, both output
 * streams, and the create request the engine recorded for that container id. The first test covers
 * volume mappings, a temporary overlay volume, port bindings and merged environment variables. The
 * second covers settings that make explicit port bindings and the network mode drop out.
 */
package com.jetbrains.nodejs.remote.docker;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.run.runtime.DockerExecProcess;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.util.xmlb.XmlSerializer;
import com.jetbrains.nodejs.run.NodeJsRunConfiguration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.jdom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class NodeJSDockerRunnerTest {
  @TempDir File myRoot;

  @Test
  void runsImageWithVolumesPortsAndEnvironmentAndStreamsOutput() throws Exception {
    try (DockerTestHost host = new DockerTestHost(myRoot)) {
      // The script prints its argument count and three variables, prints the file named by its
      // second argument, and writes oops to stderr, so stdout and stderr can be checked
      // separately.
      Files.writeString(host.app.toPath().resolve("show.sh"), "echo \"$# $CMD_ENV $SETTINGS_ENV $JETBRAINS_REMOTE_RUN\"; cat \"$2\"; echo oops >&2");
      File modulesCopy = Files.createDirectories(myRoot.toPath().resolve("modules-copy")).toFile();
      // This marker can only be read in the container if the overlay mapping below hides the app's
      // own node_modules path.
      Files.writeString(modulesCopy.toPath().resolve("marker"), "from the copy");
      NodeJsRunConfiguration configuration = host.configuration();
      DockerContainerSettings settings = new DockerContainerSettings();
      // A null host IP shows up as an empty HostIp in the port bindings checked below.
      settings.getPortBindings().add(new DockerPortBinding(80, 8080, "tcp", null));
      settings.getEnvVars().add("SETTINGS_ENV=2");
      settings.getExtraHosts().add("db:127.0.0.1");
      configuration.putCopyableUserData(DockerContainerSettings.KEY, settings);

      NodeJSDockerRunner.DockerInputParameters parameters = new NodeJSDockerRunner.DockerInputParameters(
        configuration.getProject(), configuration, new DockerCredentialsHolder("Docker " + host.engine.getApiUrl(), "node:20"));
      // The interpreter is a shell script, so the container command becomes /bin/sh with the
      // script and then the command-line parameters.
      NodeJSDockerRunner runner = new NodeJSDockerRunner(parameters).withImage("node:20").withRemoteInterpreter("/opt/project/show.sh");
      runner.addVolumeMapping(host.app);
      // The overlay's host-side path lies under the app folder, so it is bound at the matching
      // container path /opt/project/node_modules, read-write.
      runner.addTmpVolumeMapping(host.app.getPath() + "/node_modules", modulesCopy.getPath());
      GeneralCommandLine commandLine = new GeneralCommandLine();
      commandLine.setWorkDirectory("/opt/project");
      commandLine.addParameters("first", "/opt/project/node_modules/marker");
      commandLine.getEnvironment().put("CMD_ENV", "1");
      // Port 9229 is published on the same host port alongside the settings' 80 to 8080 binding.
      DockerExecProcess process = runner.execute(commandLine, List.of(9229));

      assertEquals(0, process.waitFor());
      // Two arguments, CMD_ENV 1, SETTINGS_ENV 2 and the remote-run marker 1 give "2 1 2 1",
      // followed by the marker file's text, which has no trailing newline.
      assertEquals("2 1 2 1\nfrom the copy", new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
      assertEquals("oops\n", new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8));
      JsonObject request = host.engine.getCreateRequest(process.getContainerId());
      JsonObject hostConfig = request.getAsJsonObject("HostConfig");
      assertEquals("[\"/bin/sh\",\"/opt/project/show.sh\",\"first\",\"/opt/project/node_modules/marker\"]", request.get("Cmd").toString());
      // The command line's variables, the remote-run marker and the settings' variables all end up
      // in Env, in this order.
      assertEquals("[\"CMD_ENV=1\",\"JETBRAINS_REMOTE_RUN=1\",\"SETTINGS_ENV=2\"]", request.get("Env").toString());
      assertEquals("[\"" + host.app + ":/opt/project:rw\",\"" + modulesCopy + ":/opt/project/node_modules:rw\"]", hostConfig.get("Binds").toString());
      assertEquals(JsonParser.parseString("{\"9229/tcp\":[{\"HostIp\":\"\",\"HostPort\":\"9229\"}],\"80/tcp\":[{\"HostIp\":\"\",\"HostPort\":\"8080\"}]}"),
                   hostConfig.get("PortBindings"));
      assertEquals("[\"db:127.0.0.1\"]", hostConfig.get("ExtraHosts").toString());
    }
  }

  @Test
  void publishAllPortsAndDisabledNetworkLeaveExplicitPortsOut() throws Exception {
    try (DockerTestHost host = new DockerTestHost(myRoot)) {
      NodeJsRunConfiguration configuration = host.configuration();
      Element element = new Element("settings");
      element.addContent(new Element("option").setAttribute("name", "publishAllPorts").setAttribute("value", "true"));
      element.addContent(new Element("option").setAttribute("name", "networkDisabled").setAttribute("value", "true"));
      element.addContent(new Element("option").setAttribute("name", "networkMode").setAttribute("value", "host"));
      // Settings are deserialized from option elements the way stored settings are: publish all
      // ports, network disabled and network mode host.
      configuration.putCopyableUserData(DockerContainerSettings.KEY, XmlSerializer.deserialize(element, DockerContainerSettings.class));
      NodeJSDockerRunner.DockerInputParameters parameters = new NodeJSDockerRunner.DockerInputParameters(
        configuration.getProject(), configuration, new DockerCredentialsHolder("Docker " + host.engine.getApiUrl(), "node:20"));
      GeneralCommandLine commandLine = new GeneralCommandLine();
      commandLine.addParameters("-e", "process.exit(3)");
      // No interpreter and no extra ports are given, so node runs the -e script directly and exits
      // with code 3.
      DockerExecProcess process = new NodeJSDockerRunner(parameters).withImage("node:20").execute(commandLine, null);

      assertEquals(3, process.waitFor());
      JsonObject request = host.engine.getCreateRequest(process.getContainerId());
      assertTrue(request.getAsJsonObject("HostConfig").get("PublishAllPorts").getAsBoolean());
      // With publish-all on, explicit port bindings are left null.
      assertTrue(request.getAsJsonObject("HostConfig").get("PortBindings").isJsonNull());
      assertTrue(request.get("NetworkDisabled").getAsBoolean());
      // A disabled network leaves NetworkMode null even though host mode was set.
      assertTrue(request.getAsJsonObject("HostConfig").get("NetworkMode").isJsonNull());
    }
  }
}
