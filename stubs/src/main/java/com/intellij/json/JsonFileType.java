// Stand-in for the host IDE's JSON file type.
package com.intellij.json;

import com.intellij.openapi.fileTypes.FileType;

public class JsonFileType implements FileType {
  public static final JsonFileType INSTANCE = new JsonFileType();

  @Override
  public String getName() {
    return "JSON";
  }

  @Override
  public String getDefaultExtension() {
    return "json";
  }
}
