// Stand-in for the host IDE's kind of remote connection (SSH, Docker ...).
package com.intellij.remote;

public abstract class CredentialsType<T> {
  private final String myName;

  protected CredentialsType(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }
}
