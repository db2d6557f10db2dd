/*
 * Runs JavaScriptEditingExample's flow-complete command in a child JVM on a temporary Flow project
 * and compares its output with the real Flow's completions. The test runs it twice, so the second
 * run meets a Flow server already running, and stops that server at the end.
 */
package com.intellij.javascript.flow;

import examples.JavaScriptEditingExample;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FlowCompletionContributorTest {
  /**
   * The path is resolved against the working directory, so the test must run where
   * node_modules/.bin holds flow-bin.
   */
  private static final String FLOW_BIN = new File("node_modules/.bin").getAbsolutePath();

  /** The example run twice in a row as the user runs it: flow-bin's flow on PATH (the first call starts its server), -Dflow.enabled. */
  @Test
  void itemsOfRealFlowAutocomplete(@TempDir Path dir) throws Exception {
    Files.writeString(dir.resolve(".flowconfig"), "[options]\n");
    Files.writeString(dir.resolve("a.js"), "// @flow\nconst obj = {alpha: 1, beta: \"x\"};\nobj.\n");
    ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                                                "-Dflow.enabled", JavaScriptEditingExample.class.getName(), "flow-complete", dir.resolve("a.js").toString(), "3:5");
    // FLOW_BIN is appended, so a flow found earlier on PATH runs instead.
    builder.environment().put("PATH", System.getenv("PATH") + File.pathSeparator + FLOW_BIN);
    try {
      for (int i = 0; i < 2; i++) {
        // stderr goes to the test's own output, while stdout must match exactly, newlines
        // included.
        Process process = builder.redirectError(ProcessBuilder.Redirect.INHERIT).start();
        assertEquals("*alpha* number\n*beta* string\n", new String(process.getInputStream().readAllBytes()), "completion " + (i + 1));
      }
    }
    finally {
      // Runs even when an assertion fails, so the Flow server does not keep running after the
      // test.
      new ProcessBuilder(FLOW_BIN + "/flow", "stop", dir.toString()).redirectErrorStream(true).start().waitFor();
    }
  }
}
