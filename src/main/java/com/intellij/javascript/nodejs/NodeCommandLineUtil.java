/*
 * Builds npm command lines and formats their failures. createNpmCommandLine runs npm's CLI script
 * with the given interpreter and any configured registry. formatErrorMessage turns a finished
 * run's output into a single message.
 */
package com.intellij.javascript.nodejs;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.vfs.CharsetToolkit;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Command lines that run npm through a node interpreter.
 */
public final class NodeCommandLineUtil {
  private NodeCommandLineUtil() {
  }

  /**
   * {@code <node> <npm-cli.js> <arguments>} in the working folder, with npm's registry setting
   * taken from {@link NodeSettings#getNpmRegistry()} when that is set.
   */
  @NotNull
  public static GeneralCommandLine createNpmCommandLine(@NotNull File workingDir,
                                                        @NotNull File interpreter,
                                                        @NotNull File npmCliJs,
                                                        @NotNull List<String> arguments) {
    GeneralCommandLine commandLine = new GeneralCommandLine();
    commandLine.setExePath(interpreter.getAbsolutePath());
    // The script comes first so node runs it, and the npm arguments follow. All paths are made
    // absolute so they do not depend on the process's working folder.
    commandLine.addParameter(npmCliJs.getAbsolutePath());
    commandLine.addParameters(arguments);
    commandLine.setWorkDirectory(workingDir.getAbsolutePath());
    // The process output is read as UTF-8.
    commandLine.setCharset(CharsetToolkit.UTF8_CHARSET);
    String registry = NodeSettings.getNpmRegistry();
    if (registry != null) {
      // npm reads settings from npm_config_ environment variables, so this sets the registry for
      // this run only.
      commandLine.getEnvironment().put("npm_config_registry", registry);
    }
    return commandLine;
  }

  /**
   * The command, its exit code and what it wrote to stderr (stdout when stderr is empty).
   */
  @NotNull
  public static String formatErrorMessage(@NotNull GeneralCommandLine commandLine, @NotNull ProcessOutput output) {
    // Example: stderr of only spaces, stdout "failed" and exit code 1 give 'Command "..." exited
    // with code 1:' followed by a line break and "failed". When both streams are empty, the
    // message ends after the code.
    String text = output.getStderr().trim().isEmpty() ? output.getStdout().trim() : output.getStderr().trim();
    return "Command \"" + commandLine.getCommandLineString() + "\" exited with code " + output.getExitCode()
           + (text.isEmpty() ? "" : ":\n" + text);
  }
}
