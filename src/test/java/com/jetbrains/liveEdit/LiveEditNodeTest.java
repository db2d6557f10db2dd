/*
 * Runs a node script that prints greet()'s result every 100 ms under a debug session, with the
 * single-file synchronizer and a node update configuration provider registered. Tests edit the
 * script, trigger an update, and check two things: the output list, which collects every line the
 * app prints, and the notifications the updater prints to System.out, captured per step. The
 * output list is shared and never cleared, so each test waits for a string no other test prints.
 * One test starts a second app, loop.js, and toggles the restart option, which stop resets.
 */
package com.jetbrains.liveEdit;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebuggerManager;
import com.jetbrains.javascript.debugger.JavaScriptDebugProcess;
import com.jetbrains.liveEdit.actions.UpdateRunningApplicationAction;
import com.jetbrains.liveEdit.update.ApplicationUpdaterKt;
import com.jetbrains.liveEdit.update.UpdateConfigurationProvider;
import com.jetbrains.liveEdit.update.UpdateState;
import examples.LiveEditExample;
import org.jetbrains.debugger.Script;
import org.jetbrains.debugger.Vm;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/** A node app under --inspect takes edits through the update action and ApplicationUpdater. */
class LiveEditNodeTest {
  /**
   * Each edit replaces 'Hello' in this text. greet is called on every tick, so a swapped function
   * shows in the next printed line.
   */
  static final String APP = "function greet() {\n  return 'Hello';\n}\nsetInterval(() => console.log(greet()), 100);\n";
  static final FileBasedSynchronizer SYNCHRONIZER = new InSingleFileBasedSynchronizer();
  static final UpdateConfigurationProvider PROVIDER = new LiveEditExample.NodeUpdateConfigurationProvider();
  @TempDir static Path dir;
  static Project project;
  static VirtualFile file;
  /**
   * Copy-on-write so a test can scan the list while the app's lines are being appended.
   */
  static final List<String> output = new CopyOnWriteArrayList<>();

  @BeforeAll
  static void start() throws Exception {
    Files.writeString(dir.resolve("app.js"), APP);
    project = new Project(dir.toString());
    file = LocalFileSystem.getInstance().findFileByPath(dir.resolve("app.js").toString());
    FileBasedSynchronizer.EP_NAME.registerExtension(SYNCHRONIZER);
    UpdateConfigurationProvider.EP_NAME.registerExtension(PROVIDER);
    LiveEditExample.NodeApp.start(project, dir.resolve("app.js").toFile(), output::add);
    // Setup waits until the app really prints, so every test starts against a live process.
    awaitOutput("Hello");
  }

  @AfterAll
  static void stop() {
    LiveEditExample.NodeApp.stopAll(project);
    FileBasedSynchronizer.EP_NAME.unregisterExtension(SYNCHRONIZER);
    UpdateConfigurationProvider.EP_NAME.unregisterExtension(PROVIDER);
    // The restart test sets this option on each pass; resetting it here leaves it true for later
    // tests, whatever order or failure came before.
    LiveEditOptions.getInstance().restartIfHotSwapFailed = true;
  }

  static void awaitOutput(String line) throws InterruptedException {
    // Polls every 50 ms up to 300 times, about 15 seconds, then fails naming the missing line.
    for (int i = 0; i < 300 && !output.contains(line); i++) Thread.sleep(50);
    assertTrue(output.contains(line), line + " not printed");
  }

  interface Step {
    void run() throws Exception;
  }

  /** Runs the step; returns what was notified (printed) meanwhile. */
  static String captured(Step step) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream notified = new ByteArrayOutputStream();
    // Autoflush is on, so each println from a notification reaches the buffer before it is read.
    System.setOut(new PrintStream(notified, true));
    try {
      step.run();
    }
    finally {
      // Restored in finally so a failing step doesn't leave System.out redirected for the rest of
      // the run.
      System.setOut(out);
    }
    return notified.toString();
  }

  /** Edits greet and runs the action with no run profile in context. */
  static String update(String greeting, String expectedOutput) throws Exception {
    // Always starts from the original APP text, so edits never stack; greeting must carry its own
    // quotes.
    LiveEditExample.edit(project, file, APP.replace("'Hello'", greeting));
    return captured(() -> {
      new UpdateRunningApplicationAction().actionPerformed(LiveEditExample.actionEvent(project));
      // With no expected line, waits one second so any notification has time to print before
      // capture ends.
      if (expectedOutput != null) awaitOutput(expectedOutput);
      else Thread.sleep(1000);
    });
  }

  @Test
  void actionPresentation() {
    // A project with no running app leaves the action both disabled and hidden.
    AnActionEvent event = LiveEditExample.actionEvent(new Project(dir.resolve("none").toString()));
    new UpdateRunningApplicationAction().update(event);
    assertFalse(event.getPresentation().isEnabled() || event.getPresentation().isVisible());

    event = LiveEditExample.actionEvent(project);
    new UpdateRunningApplicationAction().update(event);
    assertEquals("Update Application (Live Edit)", event.getPresentation().getText());
    assertTrue(event.getPresentation().isEnabled() && event.getPresentation().isVisible());

    RunProfile nodeApp = XDebuggerManager.getInstance(project).getCurrentSession().getRunProfile();
    // With a run profile in the context, only the node app's own profile shows the action, titled
    // with its name; a profile built from a lambda hides it.
    for (RunProfile profile : List.of(nodeApp, (RunProfile)() -> "other")) {
      event = new AnActionEvent(SimpleDataContext.getSimpleContext(Map.of("project", project, LangDataKeys.RUN_PROFILE.getName(), profile), null), "", new Presentation());
      new UpdateRunningApplicationAction().update(event);
      assertEquals(profile == nodeApp, event.getPresentation().isVisible());
      if (profile == nodeApp) assertEquals("Update '" + nodeApp.getName() + "'", event.getPresentation().getText());
    }
  }

  @Test
  void editHotSwappedIntoRunningApp() throws Exception {
    String notified = update("'Swapped'", "Swapped");
    // The notification is prefixed with the file name, then the message.
    assertTrue(notified.contains("app.js: Updated app.js"), notified);
  }

  @Test
  void syntaxErrorReportedAndNothingSent() throws Exception {
    // The unclosed parenthesis makes the text invalid; there is no line to wait for, so the
    // one-second sleep is used instead.
    String notified = update("('Broken'", null);
    assertTrue(notified.contains("Cannot update app.js: contains syntax errors"), notified);
    // Broken never printed, so the invalid text never reached the app.
    assertFalse(output.contains("Broken"));
  }

  @Test
  void textQueuedBehindASuccessfulSwapIsSentAfterIt() throws Exception {
    JavaScriptDebugProcess<?> process = XDebuggerManager.getInstance(project).getDebugProcesses(JavaScriptDebugProcess.class).get(0);
    Vm vm = process.getMainVm();
    Script script = vm.getScriptManager().findScriptByUrl(file.getUrl());
    // One state shared by both calls; the second text is expected to go out after the first swap,
    // and only Second must finally appear.
    UpdateState state = new UpdateState();
    // Calls the updater directly, without the action, using the VM's script for the file's URL.
    ApplicationUpdaterKt.setScriptSource(APP.replace("'Hello'", "'First'"), script, vm, file, process, state);
    ApplicationUpdaterKt.setScriptSource(APP.replace("'Hello'", "'Second'"), script, vm, file, process, state);
    awaitOutput("Second");
  }

  /** A change to a suspended async function cannot be hot-swapped: the option decides between restart and a warning. */
  @Test
  void failedHotSwapRestartsOnlyWhenTheOptionSaysSo() throws Exception {
    String loop = "async function main() {\n  while (true) {\n    console.log('loop');\n    await new Promise(r => setTimeout(r, 100));\n  }\n}\nmain();\n";
    Files.writeString(dir.resolve("loop.js"), loop);
    VirtualFile loopFile = LocalFileSystem.getInstance().findFileByPath(dir.resolve("loop.js").toString());
    LiveEditExample.NodeApp.start(project, dir.resolve("loop.js").toFile(), output::add);
    awaitOutput("loop");
    // false runs first: the warning path leaves the process alive, so the true pass finds the same
    // session again and then restarts it.
    for (boolean restart : new boolean[]{false, true}) {
      LiveEditOptions.getInstance().restartIfHotSwapFailed = restart;
      // Picks the loop.js session by name, because the app.js session is still running too.
      JavaScriptDebugProcess<?> process = XDebuggerManager.getInstance(project).getDebugProcesses(JavaScriptDebugProcess.class).stream()
        .filter(p -> p.getSession().getSessionName().equals("loop.js")).findFirst().orElseThrow();
      String notified = captured(() -> {
        LiveEditExample.edit(project, loopFile, loop.replace("'loop'", "'loop " + restart + "'"));
        // Waits up to 5 seconds for the update, then 500 ms so a restarted app can print its new
        // line.
        ApplicationInspector.getInstance().updateApplication(process).blockingGet(5, TimeUnit.SECONDS);
        Thread.sleep(500);
      });
      assertTrue(notified.contains(restart ? "restarted, cannot hot-swap loop.js: BlockedByActive" : "Cannot hot-swap loop.js: BlockedByActive"), notified);
      // Only a restart runs the edited text, printing "loop true", and replaces the debug process;
      // the warning path keeps the old process and never prints "loop false".
      assertEquals(restart, output.contains("loop " + restart));
      assertEquals(restart, !XDebuggerManager.getInstance(project).getDebugProcesses(JavaScriptDebugProcess.class).contains(process));
    }
  }
}
