// Stand-in for the debugger connector's Script (org.jetbrains.debugger): a script the VM has loaded.
package org.jetbrains.debugger;

public class Script {
  private final String myId;
  private final String myUrl;

  public Script(String id, String url) {
    myId = id;
    myUrl = url;
  }

  public String getId() {
    return myId;
  }

  public String getUrl() {
    return myUrl;
  }
}
