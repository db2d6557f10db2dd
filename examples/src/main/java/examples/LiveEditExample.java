/*
 * Runs four command-line demonstrations of live edit against real processes. main picks one by its
 * first argument and treats any other first argument as the old script of a Node.js hot swap. In
 * the hot swap, NodeApp starts `node --inspect` and opens a debug session.
 * NodeUpdateConfigurationProvider tells live edit that these sessions take updates manually and
 * restart through NodeApp.restart. edit then replaces the document text, and
 * UpdateRunningApplicationAction pushes it. The page demo puts WebServer and Browser around a JSP
 * artifact. Both flows rely on the same helpers: edit, evaluate and copyTree.
 */
package examples;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.chromeConnector.debugger.ChromeDebugProcess;
import com.intellij.chromeConnector.extension.JbWipVm;
import com.intellij.openapi.command.undo.UndoManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.packaging.artifacts.Artifact;
import com.intellij.packaging.artifacts.ArtifactManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.liveEdit.ApplicationInspector;
import com.jetbrains.liveEdit.ApplicationInspectorImpl;
import com.jetbrains.liveEdit.ApplicationInspectorImplKt;
import com.jetbrains.liveEdit.elementsInspector.UpdateQueue;
import com.jetbrains.liveEdit.jsp.JspSynchronizer;
import com.jetbrains.liveEdit.update.RemoteCssStyleSheet;
import com.jetbrains.liveEdit.valueAdjuster.ValueAdjusterFactory;
import com.jetbrains.liveEdit.webDeployment.WebDeploymentPageService;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;
import com.sun.net.httpserver.HttpServer;
import org.jetbrains.wip.protocol.NodeIdentifiable;
import org.jetbrains.wip.protocol.WipRequest;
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
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.JSlider;

/**
 * Live edit.
 * LiveEditExample APP.js NEW_APP.js: copies APP.js into a temporary project, runs it under `node --inspect`,
 * then puts NEW_APP.js's text into its editor document and runs the Update Application action. The app's output is
 * printed as it comes, so it switches to the new text; a syntax error in NEW_APP.js is reported and nothing is sent.
 * LiveEditExample page WEB_FOLDER: WEB_FOLDER's index.jsp in headless chromium, see {@link #page}.
 * LiveEditExample adjust FILE.js OFFSET SLIDER: the slider of the numeric literal at OFFSET moved to SLIDER (0-100).
 * LiveEditExample page-service SERVER_URL HOST PATH: whether a page is inspectable with that deployment server.
 */
public class LiveEditExample {
  public static void main(String[] args) throws Exception {
    // args[0] is the command word; in the default case the whole array is passed on, so args[0] is
    // then the old script's path and args[1] the new one.
    switch (args[0]) {
      case "page" -> page(Path.of(args[1]));
      case "adjust" -> adjust(Path.of(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
      case "page-service" -> {
        // The server is registered under the URL from args[1] before the page service is asked
        // about host args[2] and path args[3].
        WebServerConfig server = new WebServerConfig("server", null);
        server.setUrl(args[1]);
        WebServersConfigManager.getInstance(null).addServer(server);
        System.out.println("inspectable: " + new WebDeploymentPageService().isInspectable(null, args[2], args[3]));
      }
      default -> hotSwap(args);
    }
  }

  static void hotSwap(String[] args) throws Exception {
    Path dir = Files.createTempDirectory("live-edit");
    // The copy keeps the script's file name, because node is later started with only that name in
    // the copy's folder.
    File app = dir.resolve(new File(args[0]).getName()).toFile();
    Files.copy(Path.of(args[0]), app.toPath());
    Project project = new Project(dir.toString());
    // The synchronizer is registered before the edit, since edit reports the changed file through
    // FileBasedSynchronizer.
    FileBasedSynchronizer.EP_NAME.registerExtension(new InSingleFileBasedSynchronizer());
    NodeApp nodeApp = NodeApp.start(project, app, line -> System.out.println("app: " + line));
    // Registered after the app's session exists but before the action runs; the action is only
    // enabled for sessions some provider supports.
    UpdateConfigurationProvider.EP_NAME.registerExtension(new NodeUpdateConfigurationProvider());
    try {
      // Gives the app a second to print its first output under the old text.
      Thread.sleep(1000);
      VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(app);
      edit(project, file, Files.readString(Path.of(args[1])));
      UpdateRunningApplicationAction action = new UpdateRunningApplicationAction();
      AnActionEvent event = actionEvent(project);
      // update fills the presentation whose text and enabled state are printed; actionPerformed
      // then works on the same event.
      action.update(event);
      System.out.println("action: '" + event.getPresentation().getText() + "' enabled=" + event.getPresentation().isEnabled());
      action.actionPerformed(event);
      // Waits so that output after the update is printed before the process is stopped.
      Thread.sleep(1500);
    }
    finally {
      // Runs even when the edit or the action throws, so no node process or session outlives the
      // demo.
      NodeApp.stopAll(project);
    }
  }

  /**
   * WEB_FOLDER (with index.jsp) is the web root of an artifact whose output, out/, a small server on 127.0.0.1
   * serves; headless chromium opens index.jsp, debugged through the browser extension (JbWipVm), and a blank page
   * (WipVm). Prints the browser debug processes and the highlight command the extension is sent, the page's style
   * sheets (DOM.enable, CSS.enable), the DOM events of three attribute changes as an UpdateQueue merges them, and,
   * after index.jsp is changed twice, its packaged copy and how often the page was loaded.
   */
  static void page(Path webFolder) throws Exception {
    Path dir = Files.createTempDirectory("live-edit");
    // web is the artifact's source root and out its output, so both start with identical files;
    // only out is served.
    copyTree(webFolder, dir.resolve("web"));
    copyTree(webFolder, dir.resolve("out"));
    Project project = new Project(dir.toString());
    VirtualFile web = LocalFileSystem.getInstance().findFileByIoFile(dir.resolve("web").toFile());
    ArtifactManager.getInstance(project).addArtifact(new Artifact("web", web, dir.resolve("out").toString()));
    // JspSynchronizer is what reacts to the two index.jsp edits below.
    FileBasedSynchronizer.EP_NAME.registerExtension(new JspSynchronizer());
    try (WebServer server = new WebServer(dir.resolve("out")); Browser browser = Browser.open(server.url("index.jsp"))) {
      JbWipVm pageVm = new JbWipVm(browser.pageWebSocketUrl(), 1);
      WipVm blankVm = new WipVm(browser.newPage("about:blank"));
      XDebuggerManager.getInstance(project).startSession("index.jsp", null, session -> new ChromeDebugProcess(session, pageVm));
      XDebuggerManager.getInstance(project).startSession("blank", null, session -> new ChromeDebugProcess(session, blankVm));
      // Counts the two Chrome sessions started above, the extension-backed page and the blank
      // page.
      System.out.println("browser debug processes: " + ApplicationInspectorImplKt.getChromiumDebugProcesses(project).size());
      ApplicationInspector.getInstance().highlight(project, "body", ApplicationInspector.SelectorSubject.CSS_RULE);
      for (Object[] command : pageVm.getRemoteDebugger().getSentCommands()) {
        // Each sent command is an array of domain, method and parameter array, which is how it is
        // printed.
        System.out.println("extension command: " + command[0] + "." + command[1] + " " + Arrays.toString((Object[])command[2]));
      }

      // Blocks up to ten seconds for the page's style sheets and throws if they don't arrive in
      // time.
      for (RemoteCssStyleSheet sheet : ApplicationInspectorImpl.INSTANCE.getStyleSheets(pageVm).blockingGet(10, TimeUnit.SECONDS)) {
        System.out.println("style sheet: " + sheet.getSourceURL());
      }

      UpdateQueue queue = new UpdateQueue();
      // The queue must listen before the script runs, or the attribute events would reach no one.
      queue.listen(pageVm.getCommandProcessor());
      WipRequest getDocument = new WipRequest("DOM.getDocument");
      // Depth -1 asks for the whole tree; the browser reports attribute changes only for nodes it
      // has already sent to the client.
      getDocument.getParams().addProperty("depth", -1);
      pageVm.getCommandProcessor().send(getDocument).blockingGet(10, TimeUnit.SECONDS);
      // Three changes to one node in one evaluation, giving the queue events it can merge.
      evaluate(pageVm, "document.body.setAttribute('data-step', '1'); document.body.setAttribute('data-step', '2'); document.body.removeAttribute('class')");
      // Lets the DOM events arrive before the queue is polled.
      Thread.sleep(300);
      for (NodeIdentifiable event : queue.poll()) System.out.println("queued DOM event: " + event.getClass().getSimpleName() + " of node " + event.nodeId());

      VirtualFile page = web.findChild("index.jsp");
      // Two edits half a second apart; the long wait after the second lets packaging and any
      // reload finish before out/index.jsp and the load count are read.
      edit(project, page, "<html><body>changed once</body></html>");
      Thread.sleep(500);
      edit(project, page, "<html><body>changed twice</body></html>");
      Thread.sleep(3500);
      System.out.println("packaged: " + Files.readString(dir.resolve("out/index.jsp")));
      // The count is keyed by the request path with its leading slash, as WebServer records it.
      System.out.println("page loads: " + server.count("/index.jsp") + ", page text: " + evaluate(pageVm, "document.body.textContent"));
    }
  }

  /** A slider for the numeric literal at the offset of the file, moved to the slider value; then undone. */
  static void adjust(Path path, int offset, int sliderValue) {
    Project project = new Project(path.getParent().toString());
    // The PSI file is looked up through the project, so the script must lie directly in the folder
    // the project is made for.
    PsiFile file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(path.toFile()));
    Editor editor = new EditorImpl(PsiDocumentManager.getInstance(project).getDocument(file), project);
    // The element at the offset decides everything; a null adjuster means no numeric literal is
    // there, and nothing else happens.
    ValueAdjusterFactory.ValueAdjuster adjuster = ValueAdjusterFactory.createAdjuster(file.findElementAt(offset));
    if (adjuster == null) { System.out.println("no numeric literal at " + offset); return; }
    JSlider slider = ValueAdjusterFactory.createSlider(editor, adjuster);
    System.out.println("slider " + slider.getMinimum() + ".." + slider.getMaximum() + " at " + slider.getValue());
    // Moving the slider rewrites the literal in the editor's document, which is printed next.
    slider.setValue(sliderValue);
    System.out.println(editor.getDocument().getText());
    // No undo action means the slider move recorded no change, for example when the new value
    // equals the old one.
    if (UndoManager.getInstance(project).getUndoActionName() == null) { System.out.println("the value did not change"); return; }
    System.out.println("undo: " + UndoManager.getInstance(project).getUndoActionName());
    // Undo restores the literal; the second print should match the original text.
    UndoManager.getInstance(project).undo();
    System.out.println(editor.getDocument().getText());
  }

  public static String evaluate(WipVm vm, String expression) throws Exception {
    WipRequest request = new WipRequest("Runtime.evaluate");
    request.getParams().addProperty("expression", expression);
    // Waits up to ten seconds; the reply's result object is the evaluated value's description.
    JsonObject result = vm.getCommandProcessor().send(request).blockingGet(10, TimeUnit.SECONDS).getAsJsonObject("result");
    // Only primitive results carry a value, so an object or undefined yields null; a number comes
    // back as its text.
    return result.has("value") ? result.get("value").getAsString() : null;
  }

  static void copyTree(Path from, Path to) throws IOException {
    try (Stream<Path> files = Files.walk(from)) {
      // Files.walk yields each directory before its contents, starting with from itself, whose
      // empty relative path resolves to to.
      for (Path file : (Iterable<Path>)files::iterator) {
        // The relative path goes through toString so that the target is resolved within to's file
        // system.
        Path target = to.resolve(from.relativize(file).toString());
        if (Files.isDirectory(file)) Files.createDirectories(target);
        else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  /** Serves a folder on 127.0.0.1 and counts the requests of each path. */
  public static class WebServer implements AutoCloseable {
    /**
     * Port 0 in the constructor lets the system pick a free port; url reads the real one back.
     */
    private final HttpServer myServer;
    /**
     * The handler writes the counts while callers of count read them, hence a concurrent map.
     */
    private final Map<String, Integer> myCounts = new ConcurrentHashMap<>();

    public WebServer(Path root) throws IOException {
      myServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      myServer.createContext("/", exchange -> {
        String path = exchange.getRequestURI().getPath();
        myCounts.merge(path, 1, Integer::sum);
        // The leading slash is dropped, so "/index.jsp" resolves to root/index.jsp.
        Path file = root.resolve(path.substring(1));
        // A missing file and an empty file are treated alike: both get no body.
        byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
        exchange.getResponseHeaders().add("Content-Type", path.endsWith(".css") ? "text/css" : "text/html");
        // no-store makes the browser fetch the page again on each load, so count sees every
        // reload.
        exchange.getResponseHeaders().add("Cache-Control", "no-store");
        // A length of -1 means no response body, which pairs with the 404 for an empty body.
        exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
        exchange.getResponseBody().write(body);
        exchange.close();
      });
      myServer.start();
    }

    public String url(String path) {
      return "http://127.0.0.1:" + myServer.getAddress().getPort() + "/" + path;
    }

    public int count(String path) {
      return myCounts.getOrDefault(path, 0);
    }

    @Override
    public void close() {
      myServer.stop(0);
    }
  }

  /** Headless Debian chromium on 127.0.0.1 with a fresh profile, debugged over CDP. */
  public static class Browser implements AutoCloseable {
    /**
     * The temporary profile folder that close deletes.
     */
    private final Path myProfile;
    private final Process myProcess;
    /**
     * The DevTools port read from the profile; newPage uses it.
     */
    private final int myPort;
    private final String myPage;

    private Browser(Path profile, Process process, int port, String page) {
      myProfile = profile;
      myProcess = process;
      myPort = port;
      myPage = page;
    }

    public static Browser open(String url) throws Exception {
      Path profile = Files.createTempDirectory("chromium");
      // Port 0 makes chromium choose its own debugging port and write it to DevToolsActivePort in
      // the profile.
      Process process = new ProcessBuilder("chromium", "--headless", "--no-sandbox", "--disable-gpu", "--no-first-run",
                                           "--disable-background-networking", "--disable-component-update", "--disable-sync",
                                           "--user-data-dir=" + profile, "--remote-debugging-address=127.0.0.1",
                                           "--remote-debugging-port=0", url)
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      Path portFile = profile.resolve("DevToolsActivePort");
      // Waits up to 20 seconds (200 × 100 ms) until the file exists and its first line, the port,
      // ends in a newline.
      for (int i = 0; i < 200 && !(Files.exists(portFile) && Files.readString(portFile).contains("\n")); i++) Thread.sleep(100);
      int port = Integer.parseInt(Files.readString(portFile).lines().findFirst().orElseThrow());
      String page = null;
      // Polls up to ten seconds for the page target's WebSocket URL; if none turns up, the browser
      // is still returned with a null page.
      for (int i = 0; i < 100 && page == null; i++, Thread.sleep(100)) page = WipVm.findWebSocketUrl(port, "page");
      return new Browser(profile, process, port, page);
    }

    /** The page opened with the browser. */
    public String pageWebSocketUrl() {
      return myPage;
    }

    /** Opens another page; returns its WebSocket URL. */
    public String newPage(String url) throws Exception {
      // The page's URL is appended unencoded after /json/new?; the target is created with a PUT
      // request.
      HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + myPort + "/json/new?" + url)).PUT(HttpRequest.BodyPublishers.noBody()).build();
      String target = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
      // The reply describes the new target; only its WebSocket URL is kept.
      return JsonParser.parseString(target).getAsJsonObject().get("webSocketDebuggerUrl").getAsString();
    }

    @Override
    public void close() throws Exception {
      // Child processes are destroyed first so that none is left running when the main process
      // ends.
      myProcess.descendants().forEach(ProcessHandle::destroy);
      myProcess.destroy();
      myProcess.waitFor(10, TimeUnit.SECONDS);
      try (Stream<Path> files = Files.walk(myProfile)) {
        // Reverse order puts each file before its parent folder, so folders are empty when
        // deleted.
        files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
      }
    }
  }

  /** Does the host's part of an edit: the editor's document takes the text and live edit hears of the changed file. */
  public static void edit(Project project, VirtualFile file, String text) {
    // The document is changed but not saved; NodeApp.restart saves it when a hot swap fails.
    FileDocumentManager.getInstance().getDocument(file).setText(text);
    // The live-edit synchronizers are told about the PSI file of the changed virtual file.
    FileBasedSynchronizer.filesChanged(List.of(PsiManagerEx.getInstanceEx(project).getFileManager().findFile(file)));
  }

  public static AnActionEvent actionEvent(Project project) {
    // The data context carries only the project, and the presentation starts empty for the
    // action's update to fill.
    return new AnActionEvent(SimpleDataContext.getSimpleContext(Map.of(CommonDataKeys.PROJECT.getName(), project), null), "", new Presentation());
  }

  /** The host's Node.js run configuration: `node --inspect` on a free loopback port, debugged over CDP. */
  public static class NodeApp implements RunProfile {
    /**
     * Node prints this line with the inspector's WebSocket URL on stderr; the group takes the URL
     * up to the first whitespace.
     */
    private static final Pattern LISTENING = Pattern.compile("Debugger listening on (ws://\\S+)");
    private final File myFile;
    private final Consumer<String> myOutput;
    /**
     * Set by run and replaced on each restart.
     */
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
        // Only sessions whose run profile is a NodeApp are stopped, so other JavaScript debug
        // sessions stay open.
        if (process.getSession().getRunProfile() instanceof NodeApp app) app.stop(process.getSession());
      }
    }

    @Override
    public String getName() {
      return myFile.getName();
    }

    private void run(Project project) throws Exception {
      int port;
      // The socket is closed again at once, so the port is free when node binds it.
      try (ServerSocket socket = new ServerSocket(0)) {
        port = socket.getLocalPort();
      }
      myProcess = new ProcessBuilder("node", "--inspect=127.0.0.1:" + port, myFile.getName()).directory(myFile.getParentFile()).start();
      CompletableFuture<String> webSocketUrl = new CompletableFuture<>();
      // The first "Debugger listening" line completes the URL, inspector help and attach notices
      // are dropped, and every other stderr line goes to the output.
      pipe(myProcess.getErrorStream(), line -> {
        Matcher matcher = LISTENING.matcher(line);
        if (matcher.find()) webSocketUrl.complete(matcher.group(1));
        else if (!line.startsWith("For help") && !line.startsWith("Debugger attached")) myOutput.accept(line);
      });
      pipe(myProcess.getInputStream(), myOutput);
      // Waits up to ten seconds for node to announce its inspector, then throws.
      WipVm vm = new WipVm(webSocketUrl.get(10, TimeUnit.SECONDS));
      // Passing this as the run profile is what lets stopAll and NodeUpdateConfigurationProvider
      // find this app from the session.
      XDebuggerManager.getInstance(project).startSession(getName(), this, session -> new JavaScriptDebugProcess<>(session, vm));
    }

    private static void pipe(java.io.InputStream stream, Consumer<String> lines) {
      // Daemon threads that end at the end of the stream, so they keep neither the JVM alive nor
      // the node process blocked.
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
      // Saving writes the edited text to disk, which the new node process then runs.
      FileDocumentManager.getInstance().saveAllDocuments();
      try {
        run(debugProcess.getSession().getProject());
      }
      catch (Exception e) {
        // Any failure while starting the new process is rethrown unchecked.
        throw new IllegalStateException(e);
      }
    }
  }

  /** The host's Node.js plug-in tells live edit how its run configurations take updates. */
  public static class NodeUpdateConfigurationProvider extends UpdateConfigurationProvider {
    @Override
    public boolean isSupported(RunProfile runProfile) {
      // Only sessions started by NodeApp are offered to live edit.
      return runProfile instanceof NodeApp;
    }

    @Override
    public UpdateConfiguration getConfiguration(XDebugProcess debugProcess) {
      // Returns null when the session was not started by a NodeApp.
      if (!(debugProcess.getSession().getRunProfile() instanceof NodeApp app)) return null;
      return new UpdateConfiguration() {
        @Override
        public UpdatePolicy getPolicy() {
          // Manual policy: changes go to the app only when the update action is run.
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
