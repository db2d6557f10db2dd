// Stand-in for the host IDE's kind of deployment or cloud server.
package com.intellij.remoteServer;

public abstract class ServerType<C> {
  private final String myId;

  protected ServerType(String id) {
    myId = id;
  }

  public String getId() {
    return myId;
  }
}
