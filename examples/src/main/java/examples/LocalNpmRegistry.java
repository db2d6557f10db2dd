/*
 * Runs a throwaway npm registry for the package commands. The constructor starts verdaccio with a
 * generated config, waits for its ping endpoint, publishes each fixture version with npm, and, on
 * any failure, stops the server and deletes the folder before rethrowing. getUrl gives the address
 * for the npm registry setting, and close must be called to stop the process and delete the
 * temporary folder.
 */
package examples;

import com.intellij.util.net.NetUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

/**
 * A local npm registry for the package jobs: verdaccio from node_modules on 127.0.0.1 at a free
 * port, storage in a temporary folder, no uplinks, with a small fixture package published to it in
 * two versions.
 */
public class LocalNpmRegistry implements AutoCloseable {
  public static final String FIXTURE = "p005-fixture";
  public static final List<String> FIXTURE_VERSIONS = List.of("1.0.0", "1.1.0");

  private final File myDir;
  private final Process myProcess;
  private final String myUrl;

  public LocalNpmRegistry() throws IOException, InterruptedException {
    myDir = Files.createTempDirectory("p005-registry-").toFile();
    int port = NetUtils.findAvailableSocketPort();
    myUrl = "http://127.0.0.1:" + port + "/";
    File config = new File(myDir, "config.yaml");
    // Everyone may publish and no uplinks are defined, so only packages published here can be
    // installed through this registry.
    Files.writeString(config.toPath(), String.join("\n",
      "storage: " + new File(myDir, "storage"),
      "auth: { htpasswd: { file: " + new File(myDir, "htpasswd") + " } }",
      "uplinks: {}",
      "packages: { '**': { access: $all, publish: $all, unpublish: $all } }",
      "log: { type: stdout, format: pretty, level: warn }", ""));
    // Output goes to verdaccio.log in the temporary folder, which waitUntilUp prints if the server
    // exits.
    myProcess = new ProcessBuilder(new File("node_modules/.bin/verdaccio").getAbsolutePath(), "--config", config.getPath(),
                                   "--listen", "127.0.0.1:" + port)
      .redirectErrorStream(true).redirectOutput(new File(myDir, "verdaccio.log")).start();
    try {
      waitUntilUp();
      for (String version : FIXTURE_VERSIONS) {
        publishFixture(version);
      }
    }
    catch (IOException | InterruptedException | RuntimeException e) {
      // close stops the process and deletes the folder, so a failed start leaves nothing behind.
      close();
      throw e;
    }
  }

  public String getUrl() {
    return myUrl;
  }

  private void waitUntilUp() throws IOException, InterruptedException {
    // Tries for up to 30 seconds (300 × 100 ms), giving up at once if verdaccio has exited.
    for (int i = 0; i < 300; i++) {
      if (!myProcess.isAlive()) {
        throw new IOException("verdaccio exited: " + Files.readString(new File(myDir, "verdaccio.log").toPath()));
      }
      try {
        HttpURLConnection connection = (HttpURLConnection)new URL(myUrl + "-/ping").openConnection();
        if (connection.getResponseCode() == 200) {
          return;
        }
      }
      catch (IOException notYet) {
        // not listening yet
      }
      Thread.sleep(100);
    }
    throw new IOException("verdaccio did not start at " + myUrl);
  }

  private void publishFixture(String version) throws IOException, InterruptedException {
    File pkg = new File(myDir, "fixture-" + version);
    pkg.mkdirs();
    Files.writeString(new File(pkg, "package.json").toPath(),
                      "{\"name\": \"" + FIXTURE + "\", \"version\": \"" + version + "\", \"description\": \"A small fixture package\","
                      + " \"main\": \"index.js\", \"license\": \"MIT\"}\n");
    // index.js exports its own version, so an install shows which version it got.
    Files.writeString(new File(pkg, "index.js").toPath(), "module.exports = '" + version + "';\n");
    String authKey = "--" + myUrl.substring("http:".length()) + ":_authToken=fixture";
    Process publish = new ProcessBuilder("npm", "publish", "--registry", myUrl, authKey).directory(pkg)
      .redirectErrorStream(true).redirectOutput(new File(myDir, "publish-" + version + ".log")).start();
    // A non-zero exit from npm publish is reported with its log.
    if (publish.waitFor() != 0) {
      throw new IOException("npm publish failed: " + Files.readString(new File(myDir, "publish-" + version + ".log").toPath()));
    }
  }

  @Override
  public void close() throws InterruptedException {
    myProcess.destroy();
    myProcess.waitFor();
    com.intellij.openapi.util.io.FileUtil.delete(myDir);
  }
}
