// Stand-in for the host IDE's UnknownFileType: the type of files no registered type claims.
package com.intellij.openapi.fileTypes;

public final class UnknownFileType implements FileType {
  public static final UnknownFileType INSTANCE = new UnknownFileType();

  @Override
  public String getName() {
    return "UNKNOWN";
  }

  @Override
  public String getDefaultExtension() {
    return "";
  }
}
