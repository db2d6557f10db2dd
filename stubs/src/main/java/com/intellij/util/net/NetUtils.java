// Stand-in for the host's NetUtils: a free local port, found by binding port 0.
package com.intellij.util.net;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;

public final class NetUtils {
  private NetUtils() {
  }

  /**
   * Failure is unchecked here; the platform method declares IOException.
   */
  public static int findAvailableSocketPort() {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
