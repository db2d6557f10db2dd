package examples;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiManagerEx;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.jetbrains.javascript.debugger.JavaScriptDebugProcess;
import com.jetbrains.liveEdit.FileBasedSynchronizer;
import com.jetbrains.liveEdit.InSingleFileBasedSynchronizer;
import com.jetbrains.liveEdit.UpdatePolicy;
import com.jetbrains.liveEdit.actions.UpdateRunningApplicationAction;
import com.jetbrains.liveEdit.update.UpdateConfiguration;
import com.jetbrains.liveEdit.update.UpdateConfigurationProvider;
import org.jetbrains.wip.WipVm;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Live edit (004, L1/L2): a Node.js app under `node --inspect` takes a changed file's text without a restart.
 * Usage: LiveEditExample APP.js NEW_APP.js
 * Copies APP.js into a temporary project, runs it, then puts NEW_APP.js's text into its editor document and runs
 * the Update Application action. The app's output is printed as it comes, so it switches to the new text; a
 * syntax error in NEW_APP.js is reported and nothing is sent.
 */
public class LiveEditExample {
  public static void main(String[] args) throws Exception {
    Path dir = Files.createTempDirectory("live-edit");
    File app = dir.resolve(new File(args[0]).getName()).toFile();
    Files.copy(Path.of(args[0]), app.toPath());
    Project project = new Project(dir.toString());
    FileBasedSynchronizer.EP_NAME.registerExtension(new InSingleFileBasedSynchronizer());
    NodeApp nodeApp = NodeApp.start(project, app, line -> System.out.println("app: " + line));
    UpdateConfigurationProvider.EP_NAME.registerExtension(new NodeUpdateConfigurationProvider());
    try {
      Thread.sleep(1000);
      VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(app);
      edit(project, file, Files.readString(Path.of(args[1])));
      UpdateRunningApplicationAction action = new UpdateRunningApplicationAction();
      AnActionEvent event = actionEvent(project);
      action.update(event);
      System.out.println("action: '" + event.getPresentation().getText() + "' enabled=" + event.getPresentation().isEnabled());
      action.actionPerformed(event);
      Thread.sleep(1500);
    }
    finally {
      NodeApp.stopAll(project);
    }
  }

  /** Does the host's part of an edit: the editor's document takes the text and live edit hears of the changed file. */
  public static void edit(Project project, VirtualFile file, String text) {
    FileDocumentManager.getInstance().getDocument(file).setText(text);
    FileBasedSynchronizer.filesChanged(List.of(PsiManagerEx.getInstanceEx(project).getFileManager().findFile(file)));
  }

  public static AnActionEvent actionEvent(Project project) {
    return new AnActionEvent(SimpleDataContext.getSimpleContext(Map.of(CommonDataKeys.PROJECT.getName(), project), null), "", new Presentation());
  }

  /** The host's Node.js run configuration: `node --inspect` on a free loopback port, debugged over CDP. */
  public static class NodeApp implements RunProfile {
    private static final Pattern LISTENING = Pattern.compile("Debugger listening on (ws://\\S+)");
    private final File myFile;
    private final Consumer<String> myOutput;
    private Process myProcess;

    private NodeApp(File file, Consumer<String> output) {
      myFile = file;
      myOutput = output;
    }

    public static NodeApp start(Project project, File file, Consumer<String> output) throws Exception {
      NodeApp app = new NodeApp(file, output);
      app.run(project);
      return app;
    }

    public static void stopAll(Project project) {
      for (JavaScriptDebugProcess<?> process : XDebuggerManager.getInstance(project).getDebugProcesses(JavaScriptDebugProcess.class)) {
        if (process.getSession().getRunProfile() instanceof NodeApp app) app.stop(process.getSession());
      }
    }

    @Override
    public String getName() {
      return myFile.getName();
    }

    private void run(Project project) throws Exception {
      int port;
      try (ServerSocket socket = new ServerSocket(0)) {
        port = socket.getLocalPort();
      }
      myProcess = new ProcessBuilder("node", "--inspect=127.0.0.1:" + port, myFile.getName()).directory(myFile.getParentFile()).start();
      CompletableFuture<String> webSocketUrl = new CompletableFuture<>();
      pipe(myProcess.getErrorStream(), line -> {
        Matcher matcher = LISTENING.matcher(line);
        if (matcher.find()) webSocketUrl.complete(matcher.group(1));
        else if (!line.startsWith("For help") && !line.startsWith("Debugger attached")) myOutput.accept(line);
      });
      pipe(myProcess.getInputStream(), myOutput);
      WipVm vm = new WipVm(webSocketUrl.get(10, TimeUnit.SECONDS));
      XDebuggerManager.getInstance(project).startSession(getName(), this, session -> new JavaScriptDebugProcess<>(session, vm));
    }

    private static void pipe(java.io.InputStream stream, Consumer<String> lines) {
      Thread thread = new Thread(() -> new BufferedReader(new InputStreamReader(stream)).lines().forEach(lines));
      thread.setDaemon(true);
      thread.start();
    }

    void stop(XDebugSession session) {
      session.stop();
      myProcess.destroy();
    }

    /** Restart after a failed hot swap: the saved text runs in a new node process under a new session. */
    void restart(XDebugProcess debugProcess) {
      stop(debugProcess.getSession());
      FileDocumentManager.getInstance().saveAllDocuments();
      try {
        run(debugProcess.getSession().getProject());
      }
      catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
  }

  /** The host's Node.js plug-in tells live edit how its run configurations take updates. */
  public static class NodeUpdateConfigurationProvider extends UpdateConfigurationProvider {
    @Override
    public boolean isSupported(RunProfile runProfile) {
      return runProfile instanceof NodeApp;
    }

    @Override
    public UpdateConfiguration getConfiguration(XDebugProcess debugProcess) {
      if (!(debugProcess.getSession().getRunProfile() instanceof NodeApp app)) return null;
      return new UpdateConfiguration() {
        @Override
        public UpdatePolicy getPolicy() {
          return UpdatePolicy.MANUAL;
        }

        @Override
        public void restart(XDebugProcess process) {
          app.restart(process);
        }
      };
    }
  }
}
