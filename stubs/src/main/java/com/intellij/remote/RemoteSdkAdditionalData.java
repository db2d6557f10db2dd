// Stand-in for the host's RemoteSdkAdditionalData: what the host keeps about a remote interpreter.
package com.intellij.remote;

import com.intellij.util.PathMappingSettings;

public interface RemoteSdkAdditionalData {
  String getInterpreterPath();

  /** How the interpreter is reached (SSH, Docker ...). */
  CredentialsType<?> getRemoteConnectionType();

  PathMappingSettings getPathMappings();
}
