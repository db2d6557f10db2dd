// Stand-in for the host's standalone V8 VM functions: connect to a debuggee and list its scripts, each on its own thread.
package org.jetbrains.v8;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.intellij.openapi.util.Pair;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public final class StandaloneHeadlessV8VmKt {
  private static final int CONNECT_TIMEOUT_MS = 10_000;

  private StandaloneHeadlessV8VmKt() {
  }

  public static Promise<V8Vm> createStandaloneHeadlessV8Vm(InetSocketAddress address) {
    AsyncPromise<V8Vm> promise = new AsyncPromise<>();
    start("connect to V8 VM " + address, () -> {
      Socket socket = new Socket();
      socket.connect(address, CONNECT_TIMEOUT_MS);
      promise.setResult(new V8Vm(socket));
    }, promise);
    return promise;
  }

  /** Names and sources of the VM's scripts; scripts without a name are left out. */
  public static Promise<List<Pair<String, String>>> listScripts(V8Vm vm) {
    AsyncPromise<List<Pair<String, String>>> promise = new AsyncPromise<>();
    start("list V8 scripts", () -> {
      JsonObject arguments = new JsonObject();
      arguments.addProperty("includeSource", true);
      List<Pair<String, String>> scripts = new ArrayList<>();
      for (JsonElement element : vm.sendRequest("scripts", arguments).getAsJsonArray("body")) {
        JsonObject script = element.getAsJsonObject();
        if (script.has("name") && script.get("name").isJsonPrimitive() && script.has("source")) {
          scripts.add(Pair.create(script.get("name").getAsString(), script.get("source").getAsString()));
        }
      }
      promise.setResult(scripts);
    }, promise);
    return promise;
  }

  private interface IOAction {
    void run() throws IOException;
  }

  private static void start(String name, IOAction action, AsyncPromise<?> promise) {
    Thread thread = new Thread(() -> {
      try {
        action.run();
      }
      catch (IOException | RuntimeException e) {
        promise.setError(e);
      }
    }, name);
    thread.setDaemon(true);
    thread.start();
  }
}
