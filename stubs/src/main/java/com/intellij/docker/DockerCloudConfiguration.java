// Stand-in for the host's Docker account settings: the Engine API URL docker-java talks to.
package com.intellij.docker;

public class DockerCloudConfiguration {
  private String myApiUrl;

  public DockerCloudConfiguration(String apiUrl) {
    myApiUrl = apiUrl;
  }

  public String getApiUrl() {
    return myApiUrl;
  }

  /** The docker-machine the account goes through; none here. */
  public String getMachine() {
    return null;
  }
}
