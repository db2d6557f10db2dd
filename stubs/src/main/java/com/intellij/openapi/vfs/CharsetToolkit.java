// Stand-in for the host IDE's charset constants.
package com.intellij.openapi.vfs;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class CharsetToolkit {
  public static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;
}
