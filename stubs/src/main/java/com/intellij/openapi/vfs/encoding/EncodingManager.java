// Stand-in for the host IDE's EncodingManager: the JVM's default charset.
package com.intellij.openapi.vfs.encoding;

import java.nio.charset.Charset;

public class EncodingManager {
  private static final EncodingManager INSTANCE = new EncodingManager();

  public static EncodingManager getInstance() {
    return INSTANCE;
  }

  public Charset getDefaultCharset() {
    return Charset.defaultCharset();
  }
}
