// Stand-in for the deployment plug-in's WebServerConfig: a deployment server and the web URL it serves under.
package com.jetbrains.plugins.webDeployment.config;

import java.net.URI;

public class WebServerConfig {
  private final String myName;
  private final String myUrl;

  public WebServerConfig(String name, String url) {
    myName = name;
    myUrl = url;
  }

  public String getName() {
    return myName;
  }

  public String getUrl() {
    return myUrl;
  }

  /** Null for an http(s) URL with a host, else what is wrong with it. */
  public String validateUrl() {
    try {
      URI uri = new URI(myUrl);
      boolean http = "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
      return http && uri.getHost() != null ? null : "Not an http(s) URL: " + myUrl;
    }
    catch (Exception e) {
      return "Invalid URL: " + myUrl;
    }
  }
}
