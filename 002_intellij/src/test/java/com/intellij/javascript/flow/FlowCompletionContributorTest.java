package com.intellij.javascript.flow;

import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import examples.JsEditExample;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FlowCompletionContributorTest {
  private static final String FLOW_BIN = new File("node_modules/.bin").getAbsolutePath();

  private static Path flowProject(Path dir) throws IOException {
    Files.writeString(dir.resolve(".flowconfig"), "[options]\n");
    Files.writeString(dir.resolve("a.js"), "// @flow\nconst obj = {alpha: 1, beta: \"x\"};\nobj.\n");
    return dir.resolve("a.js");
  }

  /** The example run as the user runs it: flow-bin's flow on PATH, -Dflow.enabled; flow starts its own server. */
  @Test
  void itemsOfRealFlowAutocomplete(@TempDir Path dir) throws Exception {
    Path file = flowProject(dir);
    ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                                                "-Dflow.enabled", JsEditExample.class.getName(), file.toString(), "3:5", "flow-complete");
    builder.environment().put("PATH", System.getenv("PATH") + File.pathSeparator + FLOW_BIN);
    try {
      Process process = builder.redirectError(ProcessBuilder.Redirect.INHERIT).start();
      assertEquals("*alpha* number\n*beta* string\n", new String(process.getInputStream().readAllBytes()));
    }
    finally {
      new ProcessBuilder(FLOW_BIN + "/flow", "stop", dir.toString()).redirectErrorStream(true).start().waitFor();
    }
  }

  @Test
  void nothingAskedWithoutFlowEnabled(@TempDir Path dir) throws Exception {
    Path file = flowProject(dir);
    Project project = new Project(dir.toString());
    PsiFile psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(file.toFile()));
    EditorImpl editor = new EditorImpl(PsiDocumentManager.getInstance(project).getDocument(psiFile), project);
    assertTrue(JsEditExample.complete(psiFile, editor, 48, new FlowCompletionContributor()).isEmpty());
  }
}
