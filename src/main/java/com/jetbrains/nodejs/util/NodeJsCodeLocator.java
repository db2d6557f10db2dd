/*
 * Resolves a bundled script through the class loader's resources and turns its URL into a File,
 * throwing IllegalStateException when the resource is missing or is not a plain file on disk.
 */
package com.jetbrains.nodejs.util;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import org.jetbrains.annotations.NotNull;

/**
 * Finds the JavaScript files that the plug-in ships for node to run.
 */
public final class NodeJsCodeLocator {
  private NodeJsCodeLocator() {
  }

  /**
   * The file at the path under the plug-in's JavaScript folder (its resource root).
   */
  @NotNull
  public static File getFileRelativeToJsDir(@NotNull String relativePath) {
    URL url = NodeJsCodeLocator.class.getClassLoader().getResource(relativePath);
    // A null URL means this class loader has no resource at that path.
    if (url == null) {
      throw new IllegalStateException("Plug-in JavaScript file not found: " + relativePath);
    }
    try {
      // File(URI) rejects a URI that is not a file URI, such as a resource inside a jar, with
      // IllegalArgumentException, which is caught below.
      return new File(url.toURI());
    }
    catch (URISyntaxException | IllegalArgumentException e) {
      throw new IllegalStateException("Plug-in JavaScript file is not on disk: " + url, e);
    }
  }
}
