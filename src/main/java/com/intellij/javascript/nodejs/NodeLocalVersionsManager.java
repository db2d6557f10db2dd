/*
 * Caches interpreter versions per path in a concurrent map. The first lookup for a path runs it
 * with --version, and every later lookup reuses the answer, whether it succeeded or failed.
 */
package com.intellij.javascript.nodejs;

import com.intellij.util.text.SemVer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The versions of local node interpreters, from {@code node --version}, asked once per path.
 */
public class NodeLocalVersionsManager {
  private static final NodeLocalVersionsManager INSTANCE = new NodeLocalVersionsManager();
  private final Map<String, Optional<SemVer>> myVersions = new ConcurrentHashMap<>();

  public static NodeLocalVersionsManager getInstance() {
    return INSTANCE;
  }

  /** A remote interpreter is named by a URL such as docker://image/node. */
  public static boolean isRemote(String path) {
    return path.contains("://");
  }

  /** Null when the path does not run as node. */
  public SemVer getVersion(String path) {
    // Failures are stored as empty Optionals because the map cannot hold null. computeIfAbsent
    // also makes concurrent first calls for one path run node only once.
    return myVersions.computeIfAbsent(path, p -> Optional.ofNullable(runVersion(p))).orElse(null);
  }

  private static SemVer runVersion(String path) {
    try {
      // Standard error is merged into the output and read in full before waiting, so the process
      // cannot stall on a full pipe.
      Process process = new ProcessBuilder(path, "--version").redirectErrorStream(true).start();
      String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
      // A leading "v" is dropped, so "v18.2.0" parses as 18.2.0. A non-zero exit gives null.
      return process.waitFor() == 0 ? SemVer.parseFromText(output.startsWith("v") ? output.substring(1) : output) : null;
    }
    catch (IOException e) {
      return null;
    }
    catch (InterruptedException e) {
      // Restores the interrupt flag for the caller.
      Thread.currentThread().interrupt();
      return null;
    }
  }
}
