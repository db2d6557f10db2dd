// Stand-in for the host IDE's CredentialsTypeEx: a connection kind that says whether it logs in with remote credentials.
package com.intellij.remote.ext;

import com.intellij.remote.CredentialsType;

public abstract class CredentialsTypeEx extends CredentialsType {
  public abstract boolean useRemoteCredentials();
}
