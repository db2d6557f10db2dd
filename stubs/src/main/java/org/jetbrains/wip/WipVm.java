// Stand-in for the debugger connector's WipVm (org.jetbrains.wip): a VM spoken to over CDP (node --inspect or a browser page).
package org.jetbrains.wip;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import org.jetbrains.debugger.ScriptManager;
import org.jetbrains.debugger.Vm;
import org.jetbrains.wip.protocol.WipRequest;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.TimeUnit;

public class WipVm implements Vm {
  private final WipCommandProcessor myCommandProcessor;
  private final WipScriptManager myScriptManager;

  /** Connects and enables the Debugger domain, so loaded scripts are reported. */
  public WipVm(String webSocketUrl) throws Exception {
    myCommandProcessor = new WipCommandProcessor(webSocketUrl);
    myScriptManager = new WipScriptManager(myCommandProcessor);
    myCommandProcessor.send(new WipRequest("Debugger.enable")).blockingGet(10, TimeUnit.SECONDS);
  }

  /** The WebSocket URL of the first target of this type ("node", "page") listed on 127.0.0.1:port, or null. */
  public static String findWebSocketUrl(int port, String type) throws Exception {
    HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/json/list")).build();
    String body = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    for (JsonElement target : JsonParser.parseString(body).getAsJsonArray()) {
      if (type.equals(target.getAsJsonObject().get("type").getAsString())) {
        return target.getAsJsonObject().get("webSocketDebuggerUrl").getAsString();
      }
    }
    return null;
  }

  public WipCommandProcessor getCommandProcessor() {
    return myCommandProcessor;
  }

  @Override
  public ScriptManager getScriptManager() {
    return myScriptManager;
  }
}
