// Stand-in for the browser connection's PageService: which browser pages the IDE may inspect.
package com.jetbrains.browserConnection;

import com.intellij.util.PairProcessor;

import org.jetbrains.annotations.Nullable;

public class PageService {
  /** Whether the page at host and path, opened for the project (or none), may be inspected. */
  public boolean isInspectable(@Nullable String projectId, String host, String path) {
    return createInspectablePredicate(projectId).process(host, path);
  }

  /** Pages of the IDE's own web server, on this machine, are inspectable. */
  protected PairProcessor<String, String> createInspectablePredicate(@Nullable String projectId) {
    return (host, path) -> "localhost".equalsIgnoreCase(host) || "127.0.0.1".equals(host);
  }
}
