// Stand-in for the host's Docker kind of remote interpreter connection.
package com.intellij.docker.remote;

import com.intellij.remote.CredentialsType;

public class DockerCredentialsType extends CredentialsType<DockerCredentialsHolder> {
  private static final DockerCredentialsType INSTANCE = new DockerCredentialsType();

  private DockerCredentialsType() {
    super("Docker");
  }

  public static DockerCredentialsType getInstance() {
    return INSTANCE;
  }
}
