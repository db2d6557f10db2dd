/*
 * Runs npm ls with JSON output once for the local folder, when there is one, and once globally. It
 * parses stdout with Gson and turns each top-level dependency that has both a version and a path
 * into a NodeInstalledPackage. Failures to launch npm or to parse its output become IOExceptions.
 * The single shared instance holds no state.
 */
package com.jetbrains.nodejs.packages;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.javascript.nodejs.NodeCommandLineUtil;
import com.intellij.javascript.nodejs.NodeSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists the packages that npm reports as installed ({@code npm ls --json --long --depth=0}).
 */
public class NodeInstalledPackagesProvider {
  /**
   * The instance holds no state, so sharing it is enough.
   */
  private static final NodeInstalledPackagesProvider INSTANCE = new NodeInstalledPackagesProvider();

  @NotNull
  public static NodeInstalledPackagesProvider getInstance() {
    return INSTANCE;
  }

  /**
   * The packages of the local folder (none when it is null) followed by the global ones.
   */
  @NotNull
  public List<NodeInstalledPackage> listInstalledPackages(@Nullable File localRoot, @NotNull NodeSettings settings) throws IOException {
    // The npm path is guessed from the interpreter settings; null stops here before any process
    // starts.
    String npm = settings.getGuessedNpmExePath();
    if (npm == null) {
      throw new IOException("Cannot determine location of npm by node interpreter: " + settings.getInterpreterPath());
    }
    List<NodeInstalledPackage> packages = new ArrayList<>();
    if (localRoot != null) {
      packages.addAll(list(localRoot, settings, npm, false));
    }
    // The global listing runs in the interpreter's folder; getAbsoluteFile makes sure a bare name
    // such as "node" still has a parent.
    packages.addAll(list(new File(settings.getInterpreterPath()).getAbsoluteFile().getParentFile(), settings, npm, true));
    return packages;
  }

  @NotNull
  private static List<NodeInstalledPackage> list(@NotNull File dir, @NotNull NodeSettings settings, @NotNull String npm, boolean global)
    throws IOException {
    // --depth=0 limits the listing to top-level packages; the code relies on each entry carrying
    // version and path fields.
    List<String> arguments = new ArrayList<>(List.of("ls", "--json", "--long", "--depth=0"));
    if (global) {
      // -g switches npm to the global packages.
      arguments.add("-g");
    }
    GeneralCommandLine commandLine = NodeCommandLineUtil.createNpmCommandLine(dir, new File(settings.getInterpreterPath()), new File(npm), arguments);
    ProcessOutput output;
    try {
      // runProcess blocks until npm exits and captures its output.
      output = new CapturingProcessHandler(commandLine).runProcess();
    }
    catch (ExecutionException e) {
      // A launch failure is rethrown as an IOException, keeping the cause.
      throw new IOException(e.getMessage(), e);
    }
    // npm ls also exits with 1 on extraneous or missing packages; its JSON is still complete
    JsonObject tree;
    try {
      // Empty stdout parses to JSON null, and getAsJsonObject then throws IllegalStateException,
      // which is caught below.
      tree = JsonParser.parseString(output.getStdout()).getAsJsonObject();
    }
    catch (JsonParseException | IllegalStateException e) {
      // The message is built from both the command line and the process output.
      throw new IOException(NodeCommandLineUtil.formatErrorMessage(commandLine, output), e);
    }
    List<NodeInstalledPackage> packages = new ArrayList<>();
    // getAsJsonObject returns null when the field is absent, which leaves the list empty.
    JsonObject dependencies = tree.getAsJsonObject("dependencies");
    if (dependencies == null) {
      return packages;
    }
    for (Map.Entry<String, JsonElement> entry : dependencies.entrySet()) {
      JsonObject dependency = entry.getValue().getAsJsonObject();
      // a dependency that package.json names but that is not installed has no version or path
      if (dependency.has("version") && dependency.has("path")) {
        // The key of each entry is the package name, and the flag tells which listing it came
        // from.
        packages.add(new NodeInstalledPackage(entry.getKey(), dependency.get("version").getAsString(),
                                              new File(dependency.get("path").getAsString()), global));
      }
    }
    return packages;
  }
}
