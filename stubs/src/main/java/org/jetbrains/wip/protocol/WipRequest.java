// Stand-in for the debugger connector's WIP request (org.jetbrains.wip.protocol): a CDP method and its params.
package org.jetbrains.wip.protocol;

import com.google.gson.JsonObject;

public class WipRequest {
  private final String myMethod;
  private final JsonObject myParams = new JsonObject();

  public WipRequest(String method) {
    myMethod = method;
  }

  public String getMethod() {
    return myMethod;
  }

  public JsonObject getParams() {
    return myParams;
  }
}
