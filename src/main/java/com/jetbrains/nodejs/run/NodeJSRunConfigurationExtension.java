/*
 * Loads implementations once through Java's ServiceLoader and keeps them in a static list;
 * getExtensions is synchronized, so concurrent first calls load only once. Each extension says
 * whether a configuration applies and whether it is enabled for a runner, stores its own XML
 * state, and offers an editor and validation. For a run it can supply a RuntimeSessionHelper,
 * locally or with a file transfer for remote runs, or replace that file transfer.
 */
package com.jetbrains.nodejs.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.javascript.nodejs.NodeFileTransfer;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterChangeListener;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.util.Getter;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.util.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extends Node.js run configurations with settings of their own (stored, edited, checked) and can take over a
 * run. Extensions are registered in META-INF/services.
 */
public abstract class NodeJSRunConfigurationExtension {
  /**
   * Null until the first getExtensions call, then the same list for the life of the class.
   */
  private static List<NodeJSRunConfigurationExtension> ourExtensions;

  /**
   * Every caller gets the same mutable list object.
   */
  public static synchronized List<NodeJSRunConfigurationExtension> getExtensions() {
    if (ourExtensions == null) {
      ourExtensions = new ArrayList<>();
      // ServiceLoader.load(Class) uses the current thread's context class loader, so only
      // providers visible to it at the first call are found, and later calls never reload.
      ServiceLoader.load(NodeJSRunConfigurationExtension.class).forEach(ourExtensions::add);
    }
    return ourExtensions;
  }

  /** What an extension does for one run: the app path, node parameters, ports and the process. */
  public interface RuntimeSessionHelper {
    /** Ports the process listens on, beside the debug port; null for none. */
    List<Integer> getUsedPorts();

    /**
     * Receives the handler of the process once it has started.
     */
    void onProcessStarted(ProcessHandler processHandler);

    /** The host the debugger connects to; null for this machine. */
    @Nullable
    String getDebugHost();

    /** The app path to run instead of the usual one; null keeps the usual one. */
    @Nullable
    String configureAppFilePath(File localUsualPath, String workingDirectory, NodeJSRuntimeSession executionSession)
      throws ExecutionException;

    /** Tells the local path of the app that the command line runs. */
    void configuredAppPath(@Nullable String configuredPath) throws ExecutionException;

    /** Node parameters to add; null for none. */
    List<String> getNodeParameters();

    /**
     * Actions the extension adds for its run or debug session.
     */
    List<AnAction> getRunDebugActions();

    /**
     * Builds the process from the final command line, given the debug port and the ports to open.
     */
    ProcessHandler createProcessHandler(GeneralCommandLine commandLine, int debugPort, List<Integer> openPorts) throws ExecutionException;
  }

  /**
   * Decides whether the extension concerns this configuration at all.
   */
  protected abstract boolean isApplicableFor(@NotNull NodeJsRunConfiguration configuration);

  /**
   * By its parameter name it receives an applicable configuration; the runner settings may be
   * null.
   */
  protected abstract boolean isEnabledFor(@NotNull NodeJsRunConfiguration applicableConfiguration, @Nullable RunnerSettings runnerSettings);

  /**
   * Reads the extension's own settings from the configuration's XML element.
   */
  protected abstract void readExternal(@NotNull NodeJsRunConfiguration runConfiguration, @NotNull Element element) throws InvalidDataException;

  /**
   * Writes the extension's own settings into the configuration's XML element.
   */
  protected abstract void writeExternal(@NotNull NodeJsRunConfiguration runConfiguration, @NotNull Element element) throws WriteExternalException;

  /**
   * Null means the extension adds no helper to a local run.
   */
  @Nullable
  protected abstract RuntimeSessionHelper createLocalRuntimeSession(@NotNull NodeJsRunConfiguration runConfiguration,
                                                                    @NotNull ExecutionEnvironment environment) throws ExecutionException;

  /**
   * A remote run also hands over the file transfer used to move files to the remote side.
   */
  @Nullable
  protected abstract RuntimeSessionHelper createRemoteRuntimeSession(@NotNull NodeJsRunConfiguration runConfiguration,
                                                                     @NotNull ExecutionEnvironment environment,
                                                                     @NotNull NodeFileTransfer fileTransfer) throws ExecutionException;

  /** The file transfer for a remote run of this configuration; null leaves it to others. */
  @Nullable
  public abstract NodeFileTransfer overrideFileTransfer(@NotNull NodeJsRunConfiguration configuration) throws ExecutionException;

  /**
   * Tells whether the extension's editor sits on the configuration's main page.
   */
  protected abstract boolean showEditorInMainPage(@NotNull NodeJsRunConfiguration runConfiguration);

  /**
   * Null means no editor; the getter gives the current interpreter, and the registrar lets the
   * editor follow interpreter changes.
   */
  @Nullable
  protected abstract <P extends NodeJsRunConfiguration> SettingsEditor<P> createEditor(@NotNull P configuration,
                                                                                       @NotNull Getter<String> currentInterpreterGetter,
                                                                                       Consumer<NodeJsInterpreterChangeListener> listenerRegistrar);

  /**
   * Reports invalid settings by throwing; nodePath is the interpreter path in use.
   */
  public abstract void checkConfiguration(@NotNull NodeJsRunConfiguration configuration, String nodePath) throws RuntimeConfigurationException;
}
