/*
 * Tests the node interpreter field that NodeUIUtil builds. One test needs a node binary on PATH
 * and compares the listed entry with that binary's own --version output. The other registers a
 * stub remote interpreter manager, checks how a remote URL is shown, and always unregisters it.
 */
package com.intellij.javascript.nodejs;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.util.ui.ReadonlyFieldWithHistoryWithBrowseButton;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.swing.JLabel;
import javax.swing.JPanel;
import java.nio.file.Path;
import java.util.List;

import static examples.LinterExample.rendered;
import static examples.LinterExample.renderedHistory;
import static org.junit.jupiter.api.Assertions.*;

/** The node interpreter field: interpreters on PATH with their versions, and remote ones. */
class NodeUIUtilTest {
  @TempDir
  Path dir;

  @Test
  void fieldListsInterpretersOnPathWithTheirVersions() {
    ReadonlyFieldWithHistoryWithBrowseButton field = NodeUIUtil.createNodeInterpreterTextField(new Project(dir.toString()));
    List<String> items = renderedHistory(field);
    String node = NodeDetectionUtil.findInterpreterInPath().getPath();
    String version = runNodeVersion(node);
    // Items read "path, two spaces, version"; the message shows all items when none matches.
    assertTrue(items.contains(node + "  " + version), items + " " + version);
    field.set(node);
    assertEquals(node, field.get());
    JPanel centered = NodeUIUtil.wrapInCenteredPanel("No packages");
    // The label is component 1 of the centered panel.
    assertEquals("No packages", ((JLabel)centered.getComponent(1)).getText());
  }

  @Test
  void remoteInterpreterWithoutKnownVersionShowsItsUrl() {
    // Every method of the stub throws, so rendering the URL must not call any of them.
    NodeJSRemoteInterpreterManager.register(new NodeJSRemoteInterpreterManager() {
      @Override
      public RemoteSdkAdditionalData getRemoteSdkAdditionalData(Project project, String remoteUrl) {
        throw new UnsupportedOperationException();
      }

      @Override
      public ProcessHandler createProcessHandler(Project project, GeneralCommandLine commandLine, String remoteUrl, int debugPort, int extraPort) {
        throw new UnsupportedOperationException();
      }

      @Override
      public NodeFileTransfer getFileTransfer(Project project, RemoteSdkAdditionalData data) {
        throw new UnsupportedOperationException();
      }
    });
    try {
      ReadonlyFieldWithHistoryWithBrowseButton field = NodeUIUtil.createNodeInterpreterTextField(new Project(dir.toString()), true);
      assertEquals("docker://node:20/node", rendered(field, "docker://node:20/node"));
    }
    finally {
      // register(null) in finally clears the global manager, so other tests do not see the stub.
      NodeJSRemoteInterpreterManager.register(null);
    }
  }

  private static String runNodeVersion(String node) {
    try {
      Process process = new ProcessBuilder(node, "--version").start();
      // Example: output "v20.1.0" is trimmed and loses its first character, giving "20.1.0".
      return new String(process.getInputStream().readAllBytes()).trim().substring(1);
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
