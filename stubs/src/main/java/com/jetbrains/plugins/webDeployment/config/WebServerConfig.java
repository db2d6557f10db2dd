// Stand-in for the deployment plug-in's WebServerConfig: a named deployment server, project- or application-level.
package com.jetbrains.plugins.webDeployment.config;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;

public class WebServerConfig implements Cloneable {
  private String myId = getNextId();
  private String myName;
  private boolean myProjectLevel;
  private final FileTransferConfig myFileTransferConfig;
  private String myUrl = "";

  public WebServerConfig(String name, FileTransferConfig fileTransferConfig) {
    myName = name;
    myFileTransferConfig = fileTransferConfig;
  }

  public static String getNextId() {
    return UUID.randomUUID().toString();
  }

  public String getId() {
    return myId;
  }

  public void setId(String id) {
    myId = id;
  }

  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  public boolean isProjectLevel() {
    return myProjectLevel;
  }

  public void setIsProjectLevel(boolean projectLevel) {
    myProjectLevel = projectLevel;
  }

  /** The web address the server's files are served under. */
  public String getUrl() {
    return myUrl;
  }

  public void setUrl(String url) {
    myUrl = url;
  }

  /** Null for an http(s) URL with a host, else what is wrong with it. */
  public String validateUrl() {
    try {
      URI uri = new URI(myUrl);
      boolean http = "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
      return http && uri.getHost() != null ? null : "Not an http(s) URL: " + myUrl;
    }
    catch (URISyntaxException e) {
      return "Invalid URL: " + myUrl;
    }
  }

  public FileTransferConfig getFileTransferConfig() {
    return myFileTransferConfig;
  }

  @Override
  public WebServerConfig clone() {
    try {
      return (WebServerConfig)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  @Override
  public String toString() {
    return myName;
  }

  /** A path on the server. */
  public static class RemotePath {
    public final String path;

    public RemotePath(String path) {
      this.path = path;
    }
  }
}
