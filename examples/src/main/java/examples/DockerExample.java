/*
 * Sets up a Docker account and a Docker Node.js interpreter on the host, builds a Node.js run
 * configuration for app.js with container settings, and then either shows the configuration's
 * editor or starts a runtime session and streams the app's output. The engine lives for the whole
 * of main in a try-with-resources, so it is closed when the app exits and also when any step
 * throws. Before the session starts, the app folder's helper files are listed, and afterwards only
 * the new ones are printed. In debug mode the code acts as the debugger over the inspector's HTTP
 * and WebSocket endpoints so that the paused app goes on.
 */
package examples;

import com.google.gson.JsonParser;
import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerSdkAdditionalData;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.javascript.nodejs.NodeJSRemoteInterpreterManager;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.nodejs.remote.docker.NodeJSDockerUtil;
import com.jetbrains.nodejs.run.NodeJSRuntimeSession;
import com.jetbrains.nodejs.run.NodeJsRunConfiguration;
import standin.docker.DockerEngineStandIn;
import standin.nodejs.RemoteNodeInterpreters;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Runs a Node.js app (app.js in the app folder) in a container of the stand-in Docker engine, as the IDE runs a
 * Node.js run configuration with a Docker interpreter (Auto configure on):
 *   DockerExample APP_FOLDER IMAGE [debug|editor]
 * debug runs under the Debug executor, with RemoteDebug.js before the app; this example then plays the debugger
 * and lets the app run. editor shows the run configuration's editor for five seconds (run it under xvfb-run -a) and
 * prints its text fields, before and after the interpreter is changed to a local one.
 */
public class DockerExample {
  public static void main(String[] args) throws Exception {
    // The path is made absolute because it becomes both the working directory and the host side of
    // the path mapping.
    File app = new File(args[0]).getAbsoluteFile();
    // Any mode other than "debug" or "editor" behaves like the default "run", since only those two
    // values are ever compared.
    String mode = args.length > 2 ? args[2] : "run";
    // Each run gets a fresh temporary directory for the engine, and the engine is closed at the
    // end of the try block.
    try (DockerEngineStandIn engine = new DockerEngineStandIn(Files.createTempDirectory("docker-engine").toFile())) {
      // The host's part: a Docker account with the engine's API URL, and a Docker interpreter of the image.
      RemoteServersManager.getInstance().addServer(
        new RemoteServer<>("Docker", DockerCloudType.getInstance(), new DockerCloudConfiguration(engine.getApiUrl())));
      String interpreter = "docker://" + args[1] + "/node";
      // The host app folder appears inside the container as /opt/project.
      PathMappingSettings mappings = new PathMappingSettings(List.of(new PathMappingSettings.PathMapping(app.getPath(), "/opt/project")));
      RemoteNodeInterpreters interpreters = new RemoteNodeInterpreters();
      NodeJSRemoteInterpreterManager.register(interpreters);
      // The credentials name "Docker" is the same string the server was added under just above.
      interpreters.addInterpreter(
        interpreter, new DockerSdkAdditionalData(new DockerCredentialsHolder("Docker", args[1]), "node", mappings));

      NodeJsRunConfiguration configuration = new NodeJsRunConfiguration(new Project(app.getPath()));
      configuration.setRawExePath(interpreter);
      configuration.setWorkingDirectory(app.getPath());
      configuration.setInputPath("app.js");
      configuration.putCopyableUserData(NodeJSDockerUtil.GENERATE_IMAGE, true);
      DockerContainerSettings settings = DockerContainerSettings.defaultSettings(configuration.getProject());
      // Container port 3000 is published as port 3000 over tcp, with a null host IP.
      settings.getPortBindings().add(new DockerPortBinding(3000, 3000, "tcp", null));
      settings.getEnvVars().add("NODE_ENV=production");
      configuration.putCopyableUserData(DockerContainerSettings.KEY, settings);
      // Editor mode returns before the debug host variable is added and before checkConfiguration,
      // so the editor shows the configuration without them.
      if (mode.equals("editor")) {
        showEditor(configuration);
        return;
      }
      // The stand-in's containers share this machine's network: the debug proxy listens on loopback only.
      configuration.getEnvs().put("REMOTE_DEBUG_LISTEN_HOST", "127.0.0.1");
      // Validation comes before the session is built; anything it throws ends main, and the engine
      // is still closed.
      configuration.checkConfiguration();

      boolean debug = mode.equals("debug");
      NodeJSRuntimeSession session = new NodeJSRuntimeSession(
        configuration, new ExecutionEnvironment(configuration.getProject(), debug ? new DefaultDebugExecutor() : new DefaultRunExecutor(), null));
      // The listing is taken before start so that files written while the session starts can be
      // told apart; contains compares File objects by path.
      List<File> before = helperFiles(app);
      ProcessHandler handler = session.start();
      // Only files that did not exist before are printed, so a file that already existed is never
      // shown, even if it was rewritten.
      for (File file : helperFiles(app)) if (!before.contains(file)) printHelperFile(file);
      // The listener is added before startNotify so no early output is lost.
      handler.addProcessListener(new ProcessListener() {
        @Override
        public void onTextAvailable(ProcessEvent event, Key outputType) {
          System.out.print("[app] " + event.getText());
        }
      });
      handler.startNotify();
      // The debug host and port are read from the session only after start, when it knows where
      // the inspector is published.
      if (debug) letDebuggeeRun(session.getDebugHost(), session.getDebugPort());
      // waitFor blocks until the container process ends, and only then is the exit code read.
      handler.waitFor();
      System.out.println("Exit code: " + handler.getExitCode());
    }
  }

  /** The helper files a run may write: the app folder's Dockerfiles and JetBrainsHelpers (new files, never rewritten). */
  private static List<File> helperFiles(File app) {
    // app must be an existing directory, because listFiles returns null otherwise and List.of
    // rejects it.
    List<File> files = new ArrayList<>(List.of(app.listFiles((dir, name) -> name.startsWith("Dockerfile"))));
    File[] helpers = new File(app, "JetBrainsHelpers").listFiles();
    // A missing helpers folder gives null and is skipped.
    if (helpers != null) files.addAll(List.of(helpers));
    return files;
  }

  private static void printHelperFile(File file) throws IOException {
    System.out.println("Helper file: " + file);
    // .js helpers are named only, and every other helper is printed with its full content between
    // --- markers.
    if (!file.getName().endsWith(".js")) System.out.println("--- " + file.getName() + "\n" + Files.readString(file.toPath()) + "\n---");
  }

  /** What a debugger does first: finds the app's inspector through the published port and lets it run. */
  private static void letDebuggeeRun(String host, int port) throws Exception {
    // HTTP/1.1 is forced so the client does not send the HTTP/2 upgrade headers it would otherwise
    // add on plain http URLs.
    HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    // /json/list is the inspector's list of debug targets, each with a webSocketDebuggerUrl.
    HttpRequest request = HttpRequest.newBuilder(URI.create("http://" + host + ":" + port + "/json/list")).build();
    // Retried while the proxy and the app start.
    String list = null;
    // There are up to 101 attempts 100 ms apart, about ten seconds in all, and the last
    // IOException is rethrown; any HTTP response, even an error status, ends the loop.
    for (int i = 0; list == null; i++) {
      try {
        list = client.send(request, HttpResponse.BodyHandlers.ofString()).body();
      }
      catch (IOException e) {
        if (i == 100) throw e;
        Thread.sleep(100);
      }
    }
    // The first target is used; an empty list or a body that is not a JSON array throws.
    String url = JsonParser.parseString(list).getAsJsonArray().get(0).getAsJsonObject().get("webSocketDebuggerUrl").getAsString();
    // The listener overrides nothing, so the inspector's replies are ignored.
    WebSocket socket = client.newWebSocketBuilder().buildAsync(URI.create(url), new WebSocket.Listener() {
    }).join();
    // This CDP message releases a target that is waiting for a debugger, and join makes sure it is
    // sent before the close.
    socket.sendText("{\"id\":1,\"method\":\"Runtime.runIfWaitingForDebugger\"}", true).join();
    socket.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
    System.out.println("[debugger] attached to " + url + " on " + host + ":" + port + ", app released, detached");
  }

  private static void showEditor(NodeJsRunConfiguration configuration) throws Exception {
    SettingsEditor<NodeJsRunConfiguration> editor = configuration.getConfigurationEditor();
    JFrame frame = new JFrame("Node.js run configuration");
    // All Swing work runs on the event dispatch thread, and invokeAndWait keeps main waiting until
    // the fields are printed.
    SwingUtilities.invokeAndWait(() -> {
      frame.add(editor.getComponent());
      // resetFrom fills the editor's fields from the configuration after the component has been
      // added to the frame.
      editor.resetFrom(configuration);
      frame.pack();
      frame.setVisible(true);
      List<JTextField> fields = new ArrayList<>();
      collectTextFields(frame.getContentPane(), fields);
      fields.forEach(DockerExample::printField);
      System.out.println("Interpreter changed to a local one:");
      // fields.get(0) is taken to be the interpreter field, which depends on it coming first in
      // depth-first component order.
      fields.get(0).setText("/usr/bin/node");
      fields.forEach(DockerExample::printField);
      // The field text is put back, but nothing is written to the configuration, because applyTo
      // is never called.
      fields.get(0).setText(configuration.getRawExePath());
    });
    // The main thread keeps the window up for five seconds and then disposes it.
    Thread.sleep(5000);
    frame.dispose();
  }

  private static void printField(JTextField field) {
    System.out.println("  field '" + field.getText() + "' shown: " + field.isShowing() + ", editable: " + field.isEditable());
  }

  /**
   * The walk is depth-first in child order. A JTextField is also a Container, but it is matched
   * first, so its own children are never searched.
   */
  private static void collectTextFields(Container container, List<JTextField> fields) {
    for (Component component : container.getComponents()) {
      if (component instanceof JTextField) fields.add((JTextField)component);
      else if (component instanceof Container) collectTextFields((Container)component, fields);
    }
  }
}
