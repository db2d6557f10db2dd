/*
 * A runner is made for one input, optionally set to fix, and then execute is called. execute
 * returns a parsed result or null, and after a null getSkipReason tells why when a reason was set.
 * parse turns the two captured output streams into positioned errors and one message about the
 * whole run.
 */
package com.intellij.lang.javascript.linter.jscs;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.lang.javascript.linter.JSLinterAnnotationResult;
import com.intellij.lang.javascript.linter.JSLinterError;
import com.intellij.lang.javascript.linter.JSLinterInput;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the real jscs on a saved file: {@code node <jscs>/bin/jscs [--fix] --reporter json [--config cfg] <file>}
 * in the file's folder, so jscs finds the config from there up. The JSON report gives the errors
 * (left after fixing); a message on stderr without a report is an error of the whole run. Without
 * node or the jscs package the run is skipped, with the reason.
 */
public class JscsExternalRunner {
  private final JSLinterInput<JscsState> myInput;
  private boolean myFix;
  /**
   * Set only by execute; it stays null after a run that produced a result or was interrupted.
   */
  private String mySkipReason;

  public JscsExternalRunner(JSLinterInput<JscsState> input) {
    myInput = input;
  }

  public void setFix(boolean fix) {
    myFix = fix;
  }

  public String getSkipReason() {
    return mySkipReason;
  }

  public JSLinterAnnotationResult<JscsState> execute() {
    JscsState state = myInput.getState();
    // A null package path and a missing bin/jscs file both lead to the package skip reason, which
    // names the configured path.
    File jscs = state.getPackagePath() == null ? null : new File(state.getPackagePath(), "bin/jscs");
    if (state.getInterpreterPath() == null || jscs == null || !jscs.isFile()) {
      // The interpreter is tested first, so with both missing the reason names node.
      mySkipReason = state.getInterpreterPath() == null ? "Node.js interpreter not found" : "JSCS package not found: " + state.getPackagePath();
      return null;
    }
    VirtualFile file = myInput.getVirtualFile();
    GeneralCommandLine commandLine = new GeneralCommandLine(state.getInterpreterPath(), "--no-warnings", jscs.getPath());
    if (myFix) commandLine.addParameter("--fix");
    commandLine.addParameters("--reporter", "json");
    if (state.getCustomConfigFilePath() != null) commandLine.addParameters("--config", state.getCustomConfigFilePath());
    commandLine.addParameter(file.getName());
    // Running in the file's folder and passing only its name lets jscs search for its config from
    // that folder up.
    commandLine.withWorkDirectory(file.getParent().getPath());
    try {
      Process process = commandLine.createProcess();
      // Closing stdin at once means jscs never waits for input.
      process.getOutputStream().close();
      // Both streams are read to the end before waitFor. The exit code is never looked at; only
      // the output decides the result.
      String stdout = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
      String stderr = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8).trim();
      process.waitFor();
      return parse(stdout, stderr);
    }
    catch (ExecutionException | IOException e) {
      mySkipReason = "Cannot run JSCS: " + e.getMessage();
    }
    catch (InterruptedException e) {
      // Restores the interrupt flag; the method then returns null with no skip reason set.
      Thread.currentThread().interrupt();
    }
    return null;
  }

  /** The json reporter prints {"file": [{"line", "column", "message"}]} only when there are errors. */
  static <T> JSLinterAnnotationResult<T> parse(String stdout, String stderr) {
    List<JSLinterError> errors = new ArrayList<>();
    // Output that starts with { is taken as the report. Its keys are file names, and the errors of
    // every file are gathered into one list.
    if (stdout.startsWith("{")) {
      for (JsonElement fileErrors : JsonParser.parseString(stdout).getAsJsonObject().asMap().values()) {
        for (JsonElement error : fileErrors.getAsJsonArray()) {
          errors.add(new JSLinterError(position(error, "line"), position(error, "column"), error.getAsJsonObject().get("message").getAsString()));
        }
      }
    }
    // With a report, only stderr becomes the message; without one, stdout joins it, so text jscs
    // prints to stdout still shows. Empty stdout and empty stderr give an empty list and no
    // whole-run error.
    String message = stdout.startsWith("{") ? stderr : (stdout + "\n" + stderr).trim();
    return new JSLinterAnnotationResult<>(errors, message.isEmpty() ? null : new JSLinterError(-1, -1, message));
  }

  /** A line or column of an error, -1 for none: a rule's internal error has a null column and no line. */
  private static int position(JsonElement error, String name) {
    JsonElement value = error.getAsJsonObject().get(name);
    return value == null || value.isJsonNull() ? -1 : value.getAsInt();
  }
}
