// Stand-in for the host's RemoteSdkAdditionalData: what the host keeps about a remote interpreter.
package com.intellij.remote;

import com.intellij.openapi.project.Project;
import com.intellij.util.PathMappingSettings;

public interface RemoteSdkAdditionalData {
  String getInterpreterPath();

  /** How the interpreter is reached (SSH, Docker ...). */
  CredentialsType<?> getRemoteConnectionType();

  PathMappingSettings getPathMappings();

  /** The SSH login of the interpreter; null for connections that have none. */
  default RemoteSdkCredentials getRemoteSdkCredentials(Project project, boolean allowSynchronousInteraction) throws InterruptedException {
    return null;
  }
}
