/*
 * Runs NodeJsCoreSourcesFetchSession against real node binaries. One comes from node_modules and
 * should yield unwrapped core module sources; the other, taken from PATH, exits at once, and the
 * session must then fail quickly. Both tests check that the session's temporary folder, found by
 * its name prefix in the system temp folder, is gone afterwards; the first also checks that no
 * child node started with --debug is still alive. A third test calls the private static refine by
 * reflection to pin down which module wrappers it strips.
 */
package com.jetbrains.nodejs.library;

import com.intellij.execution.ExecutionException;
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter;
import com.intellij.openapi.project.Project;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

class NodeJsCoreSourcesFetchSessionTest {
  /** node 7.10.1 from npm, the last line of node that speaks the V8 legacy debug protocol. */
  static File node7() {
    // Both arm names select the arm64 package; any other architecture uses x64.
    String arch = System.getProperty("os.arch").matches("aarch64|arm64") ? "arm64" : "x64";
    return new File("node_modules/node-linux-" + arch + "/bin/node").getAbsoluteFile();
  }

  private static List<String> tempFolders() {
    // Names only, compared before and after a fetch to show the session left no folder behind.
    String[] names = new File(System.getProperty("java.io.tmpdir")).list((dir, name) -> name.startsWith("intellij-node-core-modules-"));
    return Arrays.asList(names);
  }

  @Test
  void fetchesCoreSourcesWithoutWrapperAndCleansUp(@TempDir File dir) throws Exception {
    File out = new File(dir, "core");
    List<String> before = tempFolders();
    // fetchSourcesSync blocks until the sources are written to out.
    new NodeJsCoreSourcesFetchSession(new Project(dir.getPath()), new NodeJsLocalInterpreter(node7().getPath()), out).fetchSourcesSync();

    List<String> names = Arrays.asList(out.list());
    assertTrue(names.containsAll(List.of("fs.js", "http.js", "path.js", "_stream_readable.js", "bootstrap_node.js")), names.toString());
    assertFalse(names.stream().anyMatch(n -> n.contains("loader")), "the loader is no core module");
    String fs = Files.readString(new File(out, "fs.js").toPath());
    // The file starts with the module's own comment, so no wrapper header is left above it.
    assertTrue(fs.startsWith("// Maintainers"), fs.substring(0, 80));
    assertEquals(before, tempFolders(), "temporary folder removed");
    try (Stream<ProcessHandle> processes = ProcessHandle.current().descendants()) {
      // Collects live descendant processes whose command line holds --debug; the list must be
      // empty.
      assertEquals(List.of(), processes.filter(ProcessHandle::isAlive).map(p -> p.info().commandLine().orElse("?"))
        .filter(c -> c.contains("--debug")).collect(Collectors.toList()), "node stopped");
    }
  }

  @Test
  void nodeThatDiesAtOnceFailsFastAndCleansUp(@TempDir File dir) throws Exception {
    // node 20 refuses --debug and exits at once
    String node20 = Stream.of(System.getenv("PATH").split(File.pathSeparator)).map(p -> new File(p, "node"))
      .filter(File::canExecute).findFirst().orElseThrow().getPath();
    List<String> before = tempFolders();
    long start = System.nanoTime();
    NodeJsCoreSourcesFetchSession session = new NodeJsCoreSourcesFetchSession(new Project(dir.getPath()), new NodeJsLocalInterpreter(node20), new File(dir, "out"));
    assertThrows(ExecutionException.class, session::fetchSourcesSync);
    // 20_000_000_000 ns is 20 s, well under the wait the message names.
    assertTrue(System.nanoTime() - start < 20_000_000_000L, "failed fast, not after the 60 s wait");
    assertEquals(before, tempFolders(), "temporary folder removed");
  }

  @Test
  void stripsOnlyAWholeModuleWrapper() throws Exception {
    // refine is private and static, so it is made accessible and invoked with a null target.
    Method refine = NodeJsCoreSourcesFetchSession.class.getDeclaredMethod("refine", String.class);
    refine.setAccessible(true);
    // A wrapper naming require loses its header line and its closing "});", keeping the body with
    // its newline.
    assertEquals("x();\n", refine.invoke(null, "(function (exports, require) {\nx();\n});"));
    // Leading spaces and a trailing newline are allowed, and text after '{' on the header line is
    // kept at the start of the result.
    assertEquals("'use strict';\nx();\n", refine.invoke(null, "  (function (exports, require, module) { 'use strict';\nx();\n});\n"));
    // kept whole: no require parameter, no closing "});", something between ')' and '{'
    assertEquals("(function (exports) {\nx();\n});", refine.invoke(null, "(function (exports) {\nx();\n});"));
    assertEquals("(function (exports, require) {\nx();\n}", refine.invoke(null, "(function (exports, require) {\nx();\n}"));
    assertEquals("(function (require) x {\n});", refine.invoke(null, "(function (require) x {\n});"));
  }
}
