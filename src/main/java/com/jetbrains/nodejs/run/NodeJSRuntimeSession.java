/*
 * Starts a Node.js process for a run configuration through the first enabled extension that yields
 * both a file transfer and a session helper, and builds the command line from the configuration's
 * paths mapped to the remote side. The helper adds node parameters, may replace the app path, adds
 * extra ports and creates the process handler; it is then told the app path and the handler. start
 * must run before getDebugPort and getDebugHost, because it sets myHelper and myDebugPort, which
 * those read.
 */
package com.jetbrains.nodejs.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.javascript.nodejs.NodeFileTransfer;
import com.intellij.javascript.nodejs.NodeJSRemoteInterpreterManager;
import com.intellij.util.net.NetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One run of a Node.js run configuration with a remote interpreter. The first extension that gives a file transfer
 * and a helper takes the run over: the command line is built with the paths the remote interpreter sees, and the
 * helper starts the process. In debug mode node gets --debug-brk on a free port, which the process publishes.
 */
public class NodeJSRuntimeSession {
  private final NodeJsRunConfiguration myConfiguration;
  private final ExecutionEnvironment myEnvironment;
  private NodeJSRunConfigurationExtension.RuntimeSessionHelper myHelper;
  /**
   * Stays -1 until start runs under the debug executor; for a plain run it is still passed to
   * createProcessHandler as -1.
   */
  private int myDebugPort = -1;

  public NodeJSRuntimeSession(NodeJsRunConfiguration configuration, ExecutionEnvironment environment) {
    myConfiguration = configuration;
    myEnvironment = environment;
  }

  public ProcessHandler start() throws ExecutionException {
    NodeFileTransfer transfer = null;
    // Extensions are tried in the configuration's order. A disabled one is skipped, as is one with
    // no transfer or a null helper, and the loop stops at the first helper; transfer then holds
    // that same extension's transfer.
    for (NodeJSRunConfigurationExtension extension : myConfiguration.getApplicableExtensions()) {
      if (!extension.isEnabledFor(myConfiguration, myEnvironment.getRunnerSettings())) continue;
      transfer = extension.overrideFileTransfer(myConfiguration);
      myHelper = transfer == null ? null : extension.createRemoteRuntimeSession(myConfiguration, myEnvironment, transfer);
      if (myHelper != null) break;
    }
    // Reached when no extension applies, none is enabled, or none gave both a transfer and a
    // helper; the raw exe path names the interpreter in the message.
    if (myHelper == null) throw new ExecutionException("No run support for the interpreter " + myConfiguration.getRawExePath());

    File workingDirectory = new File(myConfiguration.getWorkingDirectory());
    File app = new File(myConfiguration.getInputPath());
    // A relative input path is resolved against the working directory, e.g. working directory
    // /home/u/proj and input app.js give /home/u/proj/app.js, which is mapped to the remote side
    // below.
    if (!app.isAbsolute()) app = new File(workingDirectory, myConfiguration.getInputPath());
    GeneralCommandLine commandLine = new GeneralCommandLine();
    // The executable is the interpreter path from the remote SDK data looked up by the raw exe
    // path, not the raw path itself.
    commandLine.setExePath(NodeJSRemoteInterpreterManager.getInstance()
                             .getRemoteSdkAdditionalData(myConfiguration.getProject(), myConfiguration.getRawExePath()).getInterpreterPath());
    commandLine.setWorkDirectory(transfer.getRemotePath(workingDirectory.getPath()));
    if (myHelper.getNodeParameters() != null) commandLine.addParameters(myHelper.getNodeParameters());
    List<Integer> ports = new ArrayList<>();
    // Only the debug executor gets a port; --debug-brk makes node stop before the script and wait
    // for a debugger on that port.
    if (DefaultDebugExecutor.EXECUTOR_ID.equals(myEnvironment.getExecutor().getId())) {
      myDebugPort = NetUtils.findAvailableSocketPort();
      commandLine.addParameter("--debug-brk=" + myDebugPort);
      ports.add(myDebugPort);
    }
    // The helper may supply its own app path. When it returns null, the local path mapped through
    // the transfer goes on the command line, while configuredAppPath gets the unmapped local path.
    String appPath = myHelper.configureAppFilePath(app, workingDirectory.getPath(), this);
    commandLine.addParameter(appPath != null ? appPath : transfer.getRemotePath(app.getPath()));
    myHelper.configuredAppPath(appPath != null ? appPath : app.getPath());
    // Arguments are trimmed and split on runs of whitespace, so quotes are not honoured: a "b c"
    // gives a, "b and c". The empty check drops the single empty token that an empty parameter
    // string yields.
    for (String parameter : myConfiguration.getApplicationParameters().trim().split("\\s+")) {
      if (!parameter.isEmpty()) commandLine.addParameter(parameter);
    }
    commandLine.withEnvironment(myConfiguration.getEnvs());
    // The ports list holds the debug port first, if any, then the helper's ports; duplicates are
    // kept.
    if (myHelper.getUsedPorts() != null) ports.addAll(myHelper.getUsedPorts());

    ProcessHandler handler = myHelper.createProcessHandler(commandLine, myDebugPort, ports);
    // The helper hears of the handler before start returns it to the caller.
    myHelper.onProcessStarted(handler);
    return handler;
  }

  /** The host the debugger connects to, once started. */
  public String getDebugHost() {
    String host = myHelper.getDebugHost();
    // Loopback is the fallback when the helper names no host.
    return host != null ? host : "127.0.0.1";
  }

  /**
   * -1 unless start ran under the debug executor.
   */
  public int getDebugPort() {
    return myDebugPort;
  }
}
