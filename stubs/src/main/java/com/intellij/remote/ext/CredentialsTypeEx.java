// Stand-in for the host IDE's CredentialsTypeEx: a connection kind that says whether it logs in with remote credentials.
package com.intellij.remote.ext;

import com.intellij.remote.CredentialsType;

public abstract class CredentialsTypeEx<T> extends CredentialsType<T> {
  protected CredentialsTypeEx(String name) {
    super(name);
  }

  public abstract boolean useRemoteCredentials();
}
