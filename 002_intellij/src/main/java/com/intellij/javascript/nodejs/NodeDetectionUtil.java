package com.intellij.javascript.nodejs;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds node interpreters: the node executables in the folders of PATH.
 */
public class NodeDetectionUtil {
  private static final String NODE = System.getProperty("os.name").startsWith("Windows") ? "node.exe" : "node";

  /** The first node on PATH, or null. */
  public static File findInterpreterInPath() {
    List<String> paths = listAllPossibleNodeInterpretersPaths();
    return paths.isEmpty() ? null : new File(paths.get(0));
  }

  /** Every node on PATH, in PATH order, each once. */
  public static List<String> listAllPossibleNodeInterpretersPaths() {
    Set<String> result = new LinkedHashSet<>();
    String path = System.getenv("PATH");
    if (path != null) {
      for (String dir : path.split(File.pathSeparator)) {
        File node = new File(dir, NODE);
        if (!dir.isEmpty() && node.isFile() && node.canExecute()) result.add(node.getAbsolutePath());
      }
    }
    return new ArrayList<>(result);
  }

  /** Remote interpreters are listed by the remote interpreter plug-in, absent here: the local ones. */
  public static List<String> listAllPossibleNodeInterpretersWithRemote() {
    return listAllPossibleNodeInterpretersPaths();
  }
}
