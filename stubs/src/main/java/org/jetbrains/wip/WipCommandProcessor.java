// Stand-in for the debugger connector's WipCommandProcessor (org.jetbrains.wip): CDP over java.net.http.WebSocket.
package org.jetbrains.wip;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.util.Consumer;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.wip.protocol.WipRequest;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class WipCommandProcessor implements WebSocket.Listener {
  private static final Gson GSON = new Gson();
  private final AtomicInteger myLastId = new AtomicInteger();
  private final Map<Integer, AsyncPromise<JsonObject>> myPending = new ConcurrentHashMap<>();
  private final Map<String, List<Consumer<JsonObject>>> myListeners = new ConcurrentHashMap<>();
  private final StringBuilder myMessage = new StringBuilder();
  private final WebSocket mySocket;

  /** Connects to a CDP endpoint such as ws://127.0.0.1:PORT/<id> (node --inspect, or a browser page). */
  public WipCommandProcessor(String webSocketUrl) {
    mySocket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(webSocketUrl), this).orTimeout(10, TimeUnit.SECONDS).join();
  }

  /** Sends one command; the promise gets its result object, or is rejected with the peer's error message. */
  public Promise<JsonObject> send(WipRequest request) {
    int id = myLastId.incrementAndGet();
    AsyncPromise<JsonObject> promise = new AsyncPromise<>();
    myPending.put(id, promise);
    JsonObject message = new JsonObject();
    message.addProperty("id", id);
    message.addProperty("method", request.getMethod());
    message.add("params", request.getParams());
    synchronized (mySocket) {
      mySocket.sendText(message.toString(), true).join();
    }
    return promise;
  }

  /** Calls the handler with each event of this method, its params read into the given type. */
  public <T> void addEventListener(String method, Class<T> type, Consumer<? super T> handler) {
    myListeners.computeIfAbsent(method, m -> new CopyOnWriteArrayList<>()).add(params -> handler.consume(GSON.fromJson(params, type)));
  }

  public void close() {
    mySocket.sendClose(WebSocket.NORMAL_CLOSURE, "").exceptionally(e -> null);
  }

  @Override
  public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
    myMessage.append(data);
    if (last) {
      JsonObject message = JsonParser.parseString(myMessage.toString()).getAsJsonObject();
      myMessage.setLength(0);
      if (message.has("id")) {
        AsyncPromise<JsonObject> promise = myPending.remove(message.get("id").getAsInt());
        if (promise != null) {
          if (message.has("error")) promise.setError(message.getAsJsonObject("error").get("message").getAsString());
          else promise.setResult(message.getAsJsonObject("result"));
        }
      }
      else {
        JsonObject params = message.has("params") ? message.getAsJsonObject("params") : new JsonObject();
        for (Consumer<JsonObject> listener : myListeners.getOrDefault(message.get("method").getAsString(), List.of())) {
          listener.consume(params);
        }
      }
    }
    webSocket.request(1);
    return null;
  }

  @Override
  public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
    myPending.values().forEach(promise -> promise.setError("Connection closed"));
    return null;
  }

  @Override
  public void onError(WebSocket webSocket, Throwable error) {
    myPending.values().forEach(promise -> promise.setError(error));
  }
}
