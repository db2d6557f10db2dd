// Stand-in for the host's V8 VM connection: a client of the V8 legacy debug protocol (Content-Length framed JSON) over a socket.
package org.jetbrains.v8;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class V8Vm {
  private final Socket mySocket;
  private final InputStream myInput;
  private final OutputStream myOutput;
  private final String myVmVersion;
  private int mySeq;

  /** Reads the handshake the debuggee sends on connect; its V8-Version header names the VM. */
  V8Vm(Socket socket) throws IOException {
    mySocket = socket;
    myInput = socket.getInputStream();
    myOutput = socket.getOutputStream();
    myVmVersion = readHeaders().getOrDefault("V8-Version", "unknown");
  }

  public String getVmVersion() {
    return myVmVersion;
  }

  /** Sends a request and returns its response, skipping the events that come in between. */
  public synchronized JsonObject sendRequest(String command, JsonObject arguments) throws IOException {
    JsonObject request = new JsonObject();
    int seq = ++mySeq;
    request.addProperty("seq", seq);
    request.addProperty("type", "request");
    request.addProperty("command", command);
    request.add("arguments", arguments);
    byte[] body = request.toString().getBytes(StandardCharsets.UTF_8);
    myOutput.write(("Content-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
    myOutput.write(body);
    myOutput.flush();
    while (true) {
      int length = Integer.parseInt(readHeaders().getOrDefault("Content-Length", "0"));
      byte[] bytes = myInput.readNBytes(length);
      if (bytes.length < length) {
        throw new IOException("V8 VM closed the connection");
      }
      if (length == 0) {
        continue;
      }
      JsonObject message = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
      if ("response".equals(message.get("type").getAsString()) && message.get("request_seq").getAsInt() == seq) {
        if (!message.get("success").getAsBoolean()) {
          throw new IOException("V8 VM refused " + command + ": " + message.get("message"));
        }
        return message;
      }
    }
  }

  public void detach() throws IOException {
    mySocket.close();
  }

  private Map<String, String> readHeaders() throws IOException {
    Map<String, String> headers = new LinkedHashMap<>();
    while (true) {
      String line = readLine();
      if (line.isEmpty()) {
        return headers;
      }
      int colon = line.indexOf(':');
      if (colon > 0) {
        headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
      }
    }
  }

  private String readLine() throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int b;
    while ((b = myInput.read()) != '\n') {
      if (b < 0) {
        throw new IOException("V8 VM closed the connection");
      }
      if (b != '\r') {
        line.write(b);
      }
    }
    return line.toString(StandardCharsets.UTF_8);
  }
}
