// Stand-in for the host IDE's UnknownFileType.
package com.intellij.openapi.fileTypes;

public class UnknownFileType implements FileType {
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
