/*
 * Looks for node on disk. PATH is scanned folder by folder and each executable found is recorded
 * once. Package lookup climbs from a start folder to the file system root, checking node_modules
 * at each level.
 */
package com.intellij.javascript.nodejs;

import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds node interpreters (the node executables in the folders of PATH) and installed node packages.
 */
public class NodeDetectionUtil {
  /**
   * The file name looked for in each PATH folder, chosen by operating system.
   */
  private static final String NODE = System.getProperty("os.name").startsWith("Windows") ? "node.exe" : "node";

  /** The first node on PATH, or null. */
  public static File findInterpreterInPath() {
    List<String> paths = listAllPossibleNodeInterpretersPaths();
    return paths.isEmpty() ? null : new File(paths.get(0));
  }

  /** Every node on PATH, in PATH order, each once (a folder linked to another counts once). */
  public static List<String> listAllPossibleNodeInterpretersPaths() {
    // Keyed by canonical path, so one executable reached through links is kept once. Insertion
    // order keeps PATH order and the first path seen.
    Map<String, String> result = new LinkedHashMap<>();
    String path = System.getenv("PATH");
    if (path != null) {
      for (String dir : path.split(File.pathSeparator)) {
        File node = new File(dir, NODE);
        try {
          // Empty PATH entries are skipped. So is a folder whose canonical path cannot be read.
          if (!dir.isEmpty() && node.isFile() && node.canExecute()) result.putIfAbsent(node.getCanonicalPath(), node.getAbsolutePath());
        }
        catch (IOException ignored) {
        }
      }
    }
    return new ArrayList<>(result.values());
  }

  /** Remote interpreters are listed by the remote interpreter plug-in, absent here: the local ones. */
  public static List<String> listAllPossibleNodeInterpretersWithRemote() {
    return listAllPossibleNodeInterpretersPaths();
  }

  /** The package's folder in node_modules of the project folder or a folder above it, else above the working directory. */
  public static File findInstalledPackage(Project project, String name, String mainFile) {
    for (String start : new String[]{project.getBasePath(), System.getProperty("user.dir")}) {
      // Climbs parent by parent up to the root. The project base path is tried all the way up
      // before the working directory is tried.
      for (File dir = new File(start).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
        File folder = new File(dir, "node_modules/" + name);
        // A folder counts only if it holds the main file: name "x" with main file "index.js" is
        // found as node_modules/x/index.js.
        if (new File(folder, mainFile).isFile()) return folder;
      }
    }
    return null;
  }
}
