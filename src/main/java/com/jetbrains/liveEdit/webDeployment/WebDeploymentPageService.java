/*
 * Widens the parent's inspectable-page test to also accept pages served by the web deployment
 * servers of all open projects. When the predicate is built, each server URL is validated and
 * parsed once. The returned predicate accepts a host that equals a server host or is a subdomain
 * of it, with a matching path prefix. Otherwise it falls back to the parent predicate.
 */
package com.jetbrains.liveEdit.webDeployment;

import com.intellij.util.PairProcessor;
import com.jetbrains.browserConnection.PageService;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManagerImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class WebDeploymentPageService extends PageService {
  @Override
  protected PairProcessor<String, String> createInspectablePredicate(@Nullable String projectId) {
    PairProcessor<String, String> parentPredicate = super.createInspectablePredicate(projectId);
    List<WebServerConfig> servers = WebServersConfigManagerImpl.getServersFromAllOpenProjects(false);
    // With no servers configured, the parent's test is used unchanged.
    if (servers.isEmpty()) {
      return parentPredicate;
    }

    URL[] urls = new URL[servers.size()];
    for (int i = 0; i< servers.size(); i++) {
      WebServerConfig server = servers.get(i);
      try {
        // A server that fails validation or has a malformed URL leaves a null slot, which the
        // predicate skips.
        urls[i] = server.validateUrl() == null ? new URL(server.getUrl()) : null;
      }
      catch (MalformedURLException ignored) {
      }
    }

    return (host, path) -> {
      for (URL url : urls) {
        if (url != null && compareHost(host, url.getHost())) {
          String serverPath = url.getPath();
          // An empty server path accepts any path, even null. Otherwise the path must start with
          // it; for example, server path /app accepts /app/index.jsp.
          if (serverPath.isEmpty() || (path != null && path.startsWith(serverPath))) {
            return true;
          }
        }
      }
      return parentPredicate.process(host, path);
    };
  }

  // matches the server host itself or any of its subdomains
  private static boolean compareHost(String host, String serverHost) {
    if (host.equalsIgnoreCase(serverHost)) {
      return true;
    }

    // Example: host "dev.example.com" (15 chars) and serverHost "example.com" (11 chars) give i =
    // 3. charAt(3) is '.', and the rest matches case-insensitively. i > 0 requires at least one
    // character before the dot.
    int i = host.length() - serverHost.length() - 1;
    return i > 0 && host.charAt(i) == '.' && host.regionMatches(true, i + 1, serverHost, 0, serverHost.length());
  }
}
