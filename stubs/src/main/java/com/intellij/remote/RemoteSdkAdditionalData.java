// Stand-in for the host IDE's data of a remote interpreter: how it is reached, where it is, how paths map.
package com.intellij.remote;

import com.intellij.util.PathMappingSettings;

public interface RemoteSdkAdditionalData {
  CredentialsType<?> getRemoteConnectionType();

  String getInterpreterPath();

  PathMappingSettings getPathMappings();
}
