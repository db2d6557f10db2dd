// Stand-in for the host IDE's RemoteSdkCredentials: the SSH credentials of a remote SDK.
package com.intellij.remote;

public interface RemoteSdkCredentials extends RemoteCredentials {
}
