/*
 * Builds the Docker fixture that each test creates under its own root folder. It starts an engine
 * in an engine subfolder and registers a Docker account named after the engine's API URL. It adds
 * a remote Node interpreter on that account whose image is node:20 and whose mapping puts the app
 * folder at /opt/project. It also writes an app folder holding app.js. Tests construct it first,
 * take run configurations from configuration() and environments from environment(), and call
 * close() to shut the engine down.
 */
package com.jetbrains.nodejs.remote.docker;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerSdkAdditionalData;
import com.intellij.execution.Executor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.javascript.nodejs.NodeJSRemoteInterpreterManager;
import com.intellij.openapi.project.Project;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.nodejs.run.NodeJsRunConfiguration;
import standin.docker.DockerEngineStandIn;
import standin.nodejs.RemoteNodeInterpreters;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/** The host's part: the stand-in engine, a Docker account for it, a Docker interpreter, an app folder. */
class DockerTestHost implements AutoCloseable {
  final DockerEngineStandIn engine;
  final File app;
  final String interpreter;

  DockerTestHost(File root) throws IOException {
    engine = new DockerEngineStandIn(Files.createDirectories(root.toPath().resolve("engine")).toFile());
    app = Files.createDirectories(root.toPath().resolve("app")).toFile();
    // The script prints its arguments joined by commas and the GREETING variable: with arguments a
    // b and GREETING=hi it prints "args a,b env hi", and with neither it prints "args  env
    // undefined".
    Files.writeString(app.toPath().resolve("app.js"), "console.log('args ' + process.argv.slice(2).join(',') + ' env ' + process.env.GREETING)");
    // The same account string names the remote server, the credentials holder and the interpreter
    // URL, so all three must stay equal for the account to be found at run time.
    String account = "Docker " + engine.getApiUrl();
    RemoteServersManager.getInstance().addServer(
      new RemoteServer<>(account, DockerCloudType.getInstance(), new DockerCloudConfiguration(engine.getApiUrl())));
    // Tests set this string as the raw interpreter path, and the editor test compares against it
    // to decide when Docker controls show.
    interpreter = "docker://" + account + "/node";
    // Maps the app folder to /opt/project, which is why container commands and working directories
    // in the tests use /opt/project paths.
    PathMappingSettings mappings = new PathMappingSettings(List.of(new PathMappingSettings.PathMapping(app.getPath(), "/opt/project")));
    RemoteNodeInterpreters interpreters = new RemoteNodeInterpreters();
    // Each construction registers a fresh interpreter list, so getInstance() returns the one this
    // host filled; a test casts it back to add its own interpreter.
    NodeJSRemoteInterpreterManager.register(interpreters);
    interpreters.addInterpreter(interpreter, new DockerSdkAdditionalData(new DockerCredentialsHolder(account, "node:20"), "node", mappings));
  }

  NodeJsRunConfiguration configuration() {
    NodeJsRunConfiguration configuration = new NodeJsRunConfiguration(new Project(app.getPath()));
    configuration.setRawExePath(interpreter);
    configuration.setWorkingDirectory(app.getPath());
    // The input path is relative to the working directory set just above.
    configuration.setInputPath("app.js");
    return configuration;
  }

  ExecutionEnvironment environment(Executor executor) {
    // Only the executor is given; tests pass a run or a debug executor to choose the kind of
    // session.
    return new ExecutionEnvironment(null, executor, null);
  }

  @Override
  public void close() {
    engine.close();
  }
}
