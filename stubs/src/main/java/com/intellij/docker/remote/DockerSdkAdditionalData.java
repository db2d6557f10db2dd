// Stand-in for the host's data of a Docker interpreter: credentials, interpreter path in the image, path mappings.
package com.intellij.docker.remote;

import com.intellij.remote.CredentialsType;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.util.PathMappingSettings;

public class DockerSdkAdditionalData implements RemoteSdkAdditionalData {
  private final DockerCredentialsHolder myCredentials;
  private final String myInterpreterPath;
  private final PathMappingSettings myPathMappings;

  public DockerSdkAdditionalData(DockerCredentialsHolder credentials, String interpreterPath, PathMappingSettings pathMappings) {
    myCredentials = credentials;
    myInterpreterPath = interpreterPath;
    myPathMappings = pathMappings;
  }

  public DockerCredentialsHolder getCredentials() {
    return myCredentials;
  }

  @Override
  public CredentialsType<?> getRemoteConnectionType() {
    return DockerCredentialsType.getInstance();
  }

  @Override
  public String getInterpreterPath() {
    return myInterpreterPath;
  }

  @Override
  public PathMappingSettings getPathMappings() {
    return myPathMappings;
  }
}
