// Stand-in for the host's RemoteSdkAdditionalData: what the host keeps about a remote interpreter.
package com.intellij.remote;

public interface RemoteSdkAdditionalData {
  String getInterpreterPath();
}
