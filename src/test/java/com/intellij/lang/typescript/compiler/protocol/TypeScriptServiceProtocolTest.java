/*
 * Checks two ways a start of the TypeScript service process fails, each in its own project under a
 * per-test temp folder. In the first, the service directory points at the empty temp folder.
 * `connect` then returns null, the handshake's error line becomes the initialize error, and the
 * service ends in `ERROR_OR_TIMEOUT` with the error logged to the tool window. In the second, the
 * node interpreter is `/bin/true`, and `connect` must give up well before a timeout would.
 */
package com.intellij.lang.typescript.compiler.protocol;

import com.intellij.lang.javascript.service.JSLanguageService;
import com.intellij.lang.javascript.service.ui.JSLanguageServiceToolWindowManager;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerService;
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings;
import com.intellij.lang.typescript.compiler.TypeScriptToolWindowProvider;
import com.intellij.lang.typescript.compiler.languageService.protocol.TypeScriptServiceStandardOutputProtocol;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** Service starts that fail: the error line of the handshake, and a process that exits at once. */
class TypeScriptServiceProtocolTest {
  @TempDir
  Path dir;

  @Test
  void errorLineOfTheServiceIsReportedAsStartError() throws Exception {
    Project project = new Project(dir.toString());
    // The temp folder holds no service files, so the process can only report a missing module.
    TypeScriptCompilerSettings.getSettings(project).setTypeScriptServiceDirectory(dir.toString());
    TypeScriptServiceStandardOutputProtocol protocol = new TypeScriptServiceStandardOutputProtocol(project, true);
    assertNull(protocol.connect());
    assertTrue(protocol.getInitializeError().startsWith("Cannot find module"), protocol.getInitializeError());

    JSLanguageService service = TypeScriptCompilerService.getService(project).getProcess();
    JSLanguageServiceToolWindowManager toolWindow = TypeScriptToolWindowProvider.getToolWindow(project);
    // The logged error may reach the tool window after `connect` returns. The loop polls every 100
    // ms for at most about 10 s, and the assertions below fail if the error never arrives.
    for (int i = 0; i < 100 && toolWindow.getProjectErrors().isEmpty(); i++) Thread.sleep(100);
    assertEquals(JSLanguageService.State.ERROR_OR_TIMEOUT, service.getState());
    String logged = toolWindow.getProjectErrors().get(0).getErrorText();
    assertTrue(logged.startsWith("Cannot start compiler process: Cannot find module"), logged);
    Disposer.dispose(project);
  }

  @Test
  void processThatExitsIsNotWaitedForUntilTimeout() throws Exception {
    Project project = new Project(dir.toString());
    // `/bin/true` exits at once without output, so this expects a Unix-like system.
    TypeScriptCompilerSettings.getSettings(project).setNodeInterpreter("/bin/true");
    long start = System.currentTimeMillis();
    assertNull(new TypeScriptServiceStandardOutputProtocol(project, true).connect());
    // The limit is 10 seconds; a connect that waited out a full timeout would exceed it.
    assertTrue(System.currentTimeMillis() - start < 10_000);
  }
}
