// Stand-in for a Docker engine: the Engine API calls docker-java makes (build, create, attach, start, wait, kill) on 127.0.0.1; a container is a local process in a folder.
package standin.docker;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

/**
 * Images are folders built from a Dockerfile's FROM, WORKDIR, COPY and RUN lines; every FROM image stands for an
 * empty folder over this machine's tools. A container's folder is a copy of its image's; container paths lie in
 * it, or in a bound host folder. Command arguments and the working directory are translated that way: an absolute
 * argument is translated when it lies under a bind or exists in the container's folder. Ports are not forwarded:
 * the process shares this machine's network.
 */
public class DockerEngineStandIn implements Closeable {
  private static final Pattern CONTAINER_CALL = Pattern.compile("/containers/([^/]+)/(attach|start|wait|kill)");
  private final HttpServer myServer;
  private final File myRoot;
  private final Map<String, Image> myImages = new ConcurrentHashMap<>();
  private final Map<String, Container> myContainers = new ConcurrentHashMap<>();

  public DockerEngineStandIn(File root) throws IOException {
    myRoot = root;
    myServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    myServer.setExecutor(Executors.newCachedThreadPool(r -> {
      Thread thread = new Thread(r, "docker engine stand-in");
      thread.setDaemon(true);
      return thread;
    }));
    myServer.createContext("/", this::handle);
    myServer.start();
  }

  /** The value for the Docker account's API URL setting. */
  public String getApiUrl() {
    return "tcp://127.0.0.1:" + myServer.getAddress().getPort();
  }

  /** The body of the create call that made this container. */
  public JsonObject getCreateRequest(String containerId) {
    return myContainers.get(containerId).myRequest;
  }

  @Override
  public void close() {
    myServer.stop(0);
    for (Container c : myContainers.values()) c.kill();
  }

  private static class Image {
    final File myFolder;
    String myWorkDir = "/";

    Image(File folder) {
      myFolder = folder;
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath().replaceFirst("^/v[0-9.]+/", "/");
      Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
      Matcher call = CONTAINER_CALL.matcher(path);
      if (path.equals("/build")) build(exchange, query);
      else if (path.equals("/containers/create")) create(exchange);
      else if (!call.matches()) respond(exchange, 404, message("page not found: " + path));
      else {
        Container container = myContainers.get(call.group(1));
        if (container == null) respond(exchange, 404, message("No such container: " + call.group(1)));
        else if (call.group(2).equals("attach")) container.attach(exchange, "1".equals(query.get("logs")) || "true".equals(query.get("logs")));
        else if (call.group(2).equals("start")) {
          container.start();
          respond(exchange, 204, null);
        }
        else if (call.group(2).equals("wait")) {
          JsonObject status = new JsonObject();
          status.addProperty("StatusCode", container.waitFor());
          respond(exchange, 200, status);
        }
        else {
          container.kill();
          respond(exchange, 204, null);
        }
      }
    }
    catch (Exception e) {
      respond(exchange, 500, message(String.valueOf(e.getMessage())));
    }
    finally {
      exchange.close();
    }
  }

  private void build(HttpExchange exchange, Map<String, String> query) throws IOException, InterruptedException {
    File context = Files.createTempDirectory(myRoot.toPath(), "context").toFile();
    untar(exchange.getRequestBody(), context);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(200, 0);
    OutputStream out = exchange.getResponseBody();
    String id = UUID.randomUUID().toString().replace("-", "");
    Image image = new Image(new File(myRoot, "images/" + id));
    Files.createDirectories(image.myFolder.toPath());
    List<String> lines = Files.readAllLines(new File(context, query.getOrDefault("dockerfile", "Dockerfile")).toPath());
    for (String line : lines) {
      // Each line stands alone: a trailing backslash does not join the next line as in Docker, and
      // JSON array forms are passed on as plain text.
      String[] words = line.trim().split("\\s+", 2);
      if (words.length < 2 || words[0].startsWith("#")) continue;
      String argument = words[1];
      stream(out, "stream", "Step: " + line.trim() + "\n");
      switch (words[0].toUpperCase()) {
        case "FROM" -> {
        }
        case "WORKDIR" -> image.myWorkDir = argument.startsWith("/") ? argument : image.myWorkDir + "/" + argument;
        case "COPY" -> {
          // Only one source and one destination are read: no wildcards, several sources or flags
          // such as --from, which Docker accepts.
          String[] fromTo = argument.split("\\s+");
          String to = fromTo[1].startsWith("/") ? fromTo[1] : image.myWorkDir + "/" + fromTo[1];
          File target = new File(image.myFolder, to.endsWith("/") ? to + new File(fromTo[0]).getName() : to);
          Files.createDirectories(target.getParentFile().toPath());
          copyTree(new File(context, fromTo[0]).toPath(), target.toPath());
        }
        case "RUN" -> {
          File workDir = new File(image.myFolder, image.myWorkDir);
          Files.createDirectories(workDir.toPath());
          // Only the working directory is moved into the image folder; absolute paths the command
          // names are this machine's.
          Process process = new ProcessBuilder("/bin/sh", "-c", argument).directory(workDir).redirectErrorStream(true).start();
          process.getInputStream().transferTo(new ByteArrayOutputStream() {
            @Override
            public void write(byte[] b, int off, int len) {
              stream(out, "stream", new String(b, off, len, StandardCharsets.UTF_8));
            }
          });
          int exitCode = process.waitFor();
          if (exitCode != 0) {
            stream(out, "error", "The command '" + argument + "' returned a non-zero code: " + exitCode);
            return;
          }
        }
        default -> {
          stream(out, "error", "Unsupported Dockerfile instruction: " + words[0]);
          return;
        }
      }
    }
    myImages.put(id, image);
    // The tag is kept verbatim, so app and app:latest name different images here, while Docker
    // treats them as one.
    if (query.containsKey("t")) myImages.put(query.get("t"), image);
    JsonObject aux = new JsonObject();
    aux.addProperty("ID", "sha256:" + id);
    JsonObject item = new JsonObject();
    item.add("aux", aux);
    out.write((item + "\n").getBytes(StandardCharsets.UTF_8));
    stream(out, "stream", "Successfully built " + id.substring(0, 12) + "\n");
  }

  private void create(HttpExchange exchange) throws IOException {
    JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    String imageName = request.get("Image").getAsString();
    // An unknown image gives a container with an empty folder here, where Docker answers 404 with
    // No such image.
    Image image = myImages.get(imageName.startsWith("sha256:") ? imageName.substring(7) : imageName);
    String id = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    File folder = new File(myRoot, "containers/" + id);
    Files.createDirectories(folder.toPath());
    if (image != null) copyTree(image.myFolder.toPath(), folder.toPath());
    myContainers.put(id, new Container(request, folder, image));
    JsonObject created = new JsonObject();
    created.addProperty("Id", id);
    created.add("Warnings", new JsonArray());
    respond(exchange, 201, created);
  }

  private class Container {
    final JsonObject myRequest;
    final File myFolder;
    final Image myImage;
    final Map<String, File> myBinds = new HashMap<>();
    final List<byte[]> myFrames = new ArrayList<>();
    Process myProcess;
    Integer myExitCode;

    Container(JsonObject request, File folder, Image image) {
      myRequest = request;
      myFolder = folder;
      myImage = image;
      JsonElement hostConfig = request.get("HostConfig");
      JsonElement binds = hostConfig == null ? null : hostConfig.getAsJsonObject().get("Binds");
      if (binds != null && binds.isJsonArray()) {
        for (JsonElement bind : binds.getAsJsonArray()) {
          // A mode such as ro is ignored, so the bound folder stays writable.
          String[] parts = bind.getAsString().split(":");
          myBinds.put(parts[1], new File(parts[0]));
        }
      }
    }

    /** The local file that stands for a container path: under the longest bound path, else in the container's folder. */
    File toLocal(String containerPath) {
      String best = null;
      for (String bound : myBinds.keySet()) {
        if ((containerPath.equals(bound) || containerPath.startsWith(bound + "/")) && (best == null || bound.length() > best.length())) best = bound;
      }
      return best == null ? new File(myFolder, containerPath) : new File(myBinds.get(best), containerPath.substring(best.length()));
    }

    synchronized void start() throws IOException {
      // A second start is a silent no-op answered with 204, where Docker answers 304 for a running
      // container and restarts an ended one.
      if (myProcess != null) return;
      List<String> command = new ArrayList<>();
      // Only Cmd runs: Entrypoint is ignored and there is no fallback to an image command as in
      // Docker.
      for (JsonElement word : myRequest.getAsJsonArray("Cmd")) {
        String arg = word.getAsString();
        File local = arg.startsWith("/") ? toLocal(arg) : null;
        command.add(local != null && (local.exists() || !local.toPath().startsWith(myFolder.toPath())) ? local.getPath() : arg);
      }
      JsonElement workDir = myRequest.get("WorkingDir");
      String containerDir = workDir != null && workDir.isJsonPrimitive() && !workDir.getAsString().isEmpty() ? workDir.getAsString()
                            : myImage != null ? myImage.myWorkDir : "/";
      File directory = toLocal(containerDir);
      Files.createDirectories(directory.toPath());
      // The process inherits this machine's environment with Env laid over it, unlike Docker,
      // which starts from the image's variables.
      ProcessBuilder builder = new ProcessBuilder(command).directory(directory);
      JsonElement env = myRequest.get("Env");
      if (env != null && env.isJsonArray()) {
        for (JsonElement entry : env.getAsJsonArray()) {
          String[] nameValue = entry.getAsString().split("=", 2);
          builder.environment().put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
        }
      }
      myProcess = builder.start();
      Thread out = pump(myProcess.getInputStream(), 1);
      Thread err = pump(myProcess.getErrorStream(), 2);
      Thread waiter = new Thread(() -> {
        try {
          int exitCode = myProcess.waitFor();
          out.join();
          err.join();
          synchronized (this) {
            myExitCode = exitCode;
            notifyAll();
          }
        }
        catch (InterruptedException ignored) {
        }
      });
      waiter.setDaemon(true);
      waiter.start();
      notifyAll();
    }

    private Thread pump(InputStream stream, int streamType) {
      Thread thread = new Thread(() -> {
        byte[] buffer = new byte[8192];
        try {
          for (int n; (n = stream.read(buffer)) > 0; ) {
            // Output is always framed, even for a Tty container, where Docker sends a raw stream.
            byte[] frame = ByteBuffer.allocate(8 + n).put((byte)streamType).position(4).putInt(n).put(buffer, 0, n).array();
            synchronized (this) {
              myFrames.add(frame);
              notifyAll();
            }
          }
        }
        catch (IOException ignored) {
        }
      });
      thread.setDaemon(true);
      thread.start();
      return thread;
    }

    /** Streams the output as 8-byte-header frames (stream type, size) until the process has ended. */
    void attach(HttpExchange exchange, boolean logs) throws IOException, InterruptedException {
      // The stdout, stderr, stdin and stream query flags are ignored: both outputs are always sent
      // and no client input reaches the process.
      exchange.getResponseHeaders().set("Content-Type", "application/vnd.docker.raw-stream");
      exchange.sendResponseHeaders(200, 0);
      OutputStream out = exchange.getResponseBody();
      int next;
      synchronized (this) {
        next = logs ? 0 : myFrames.size();
      }
      while (true) {
        byte[] frame;
        synchronized (this) {
          while (next == myFrames.size() && myExitCode == null) wait();
          if (next == myFrames.size()) break;
          frame = myFrames.get(next++);
        }
        out.write(frame);
        out.flush();
      }
    }

    synchronized int waitFor() throws InterruptedException {
      while (myExitCode == null) wait();
      return myExitCode;
    }

    synchronized void kill() {
      // Killing a container that never started or has ended still gets 204, where Docker answers
      // 409; any signal query parameter is ignored.
      if (myProcess == null) return;
      myProcess.descendants().forEach(ProcessHandle::destroyForcibly);
      myProcess.destroyForcibly();
    }
  }

  private static void stream(OutputStream out, String key, String text) {
    JsonObject item = new JsonObject();
    if (key.equals("error")) {
      JsonObject detail = new JsonObject();
      detail.addProperty("message", text);
      item.add("errorDetail", detail);
    }
    item.addProperty(key, text);
    try {
      out.write((item + "\n").getBytes(StandardCharsets.UTF_8));
      out.flush();
    }
    catch (IOException ignored) {
    }
  }

  private static JsonObject message(String text) {
    JsonObject json = new JsonObject();
    json.addProperty("message", text);
    return json;
  }

  private static void respond(HttpExchange exchange, int code, JsonObject body) throws IOException {
    byte[] bytes = body == null ? new byte[0] : new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
    if (body != null) exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
    exchange.getResponseBody().write(bytes);
  }

  private static Map<String, String> query(String rawQuery) {
    Map<String, String> result = new HashMap<>();
    if (rawQuery == null) return result;
    for (String pair : rawQuery.split("&")) {
      String[] nameValue = pair.split("=", 2);
      result.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
    }
    return result;
  }

  private static void untar(InputStream body, File folder) throws IOException {
    InputStream in = new BufferedInputStream(body);
    in.mark(2);
    boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
    in.reset();
    try (TarArchiveInputStream tar = new TarArchiveInputStream(gzip ? new GZIPInputStream(in) : in)) {
      for (TarArchiveEntry entry; (entry = tar.getNextEntry()) != null; ) {
        Path target = folder.toPath().resolve(entry.getName()).normalize();
        if (!target.startsWith(folder.toPath())) continue;
        if (entry.isDirectory()) Files.createDirectories(target);
        else {
          Files.createDirectories(target.getParent());
          Files.copy(tar, target, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  private static void copyTree(Path from, Path to) throws IOException {
    try (Stream<Path> paths = Files.walk(from)) {
      for (Path path : (Iterable<Path>)paths::iterator) {
        Path target = to.resolve(from.relativize(path).toString());
        if (Files.isDirectory(path)) Files.createDirectories(target);
        else Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
      }
    }
  }
}
