// Stand-in for the host IDE's EncodingProjectManager: projects here set no encoding of their own (null).
package com.intellij.openapi.vfs.encoding;

import com.intellij.openapi.project.Project;

import java.nio.charset.Charset;

public class EncodingProjectManager {
  private static final EncodingProjectManager INSTANCE = new EncodingProjectManager();

  public static EncodingProjectManager getInstance(Project project) {
    return INSTANCE;
  }

  public Charset getDefaultCharset() {
    return null;
  }
}
