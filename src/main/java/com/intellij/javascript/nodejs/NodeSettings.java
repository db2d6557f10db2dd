/*
 * Holds an interpreter path and derives npm's CLI path from it. The registry setting is read from
 * a system property on each call.
 */
package com.intellij.javascript.nodejs;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The node interpreter that npm runs with, and the npm that comes with it.
 */
public class NodeSettings {
  /**
   * The system property that holds the npm registry URL every npm run of the plug-in is given as
   * npm's registry setting; when unset, npm uses its own configuration.
   */
  public static final String NPM_REGISTRY_PROPERTY = "npm.registry";

  private final String myInterpreterPath;

  public NodeSettings(@NotNull String interpreterPath) {
    myInterpreterPath = interpreterPath;
  }

  @NotNull
  public String getInterpreterPath() {
    return myInterpreterPath;
  }

  /**
   * npm's CLI script as installed beside the interpreter: lib/node_modules next to a bin folder,
   * or node_modules in the interpreter's own folder. Null when neither exists.
   */
  @Nullable
  public String getGuessedNpmExePath() {
    // Example: "/usr/local/bin/node" gives the folder "/usr/local/bin".
    File dir = new File(myInterpreterPath).getAbsoluteFile().getParentFile();
    if (dir == null) {
      return null;
    }
    String cli = "node_modules/npm/bin/npm-cli.js";
    // The lib layout is tried first, "/usr/local/lib/node_modules/npm/bin/npm-cli.js", then
    // "/usr/local/bin/node_modules/npm/bin/npm-cli.js".
    for (File candidate : new File[]{new File(dir.getParentFile(), "lib/" + cli), new File(dir, cli)}) {
      if (candidate.isFile()) {
        return candidate.getPath();
      }
    }
    return null;
  }

  @Nullable
  public static String getNpmRegistry() {
    // Read on every call, so a property set later takes effect on the next npm run.
    return System.getProperty(NPM_REGISTRY_PROPERTY);
  }
}
