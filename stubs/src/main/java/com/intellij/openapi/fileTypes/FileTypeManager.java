// Stand-in for the host IDE's FileTypeManager: file types by extension, registered as the host's plugin.xml would.
package com.intellij.openapi.fileTypes;

import com.intellij.json.JsonFileType;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.TypeScriptJSXFileType;

import java.util.LinkedHashMap;
import java.util.Map;

public class FileTypeManager {
  private static final FileTypeManager INSTANCE = new FileTypeManager();
  private final Map<String, FileType> myByExtension = new LinkedHashMap<>();

  private FileTypeManager() {
    for (FileType type : new FileType[]{JavaScriptFileType.INSTANCE, TypeScriptFileType.INSTANCE, TypeScriptJSXFileType.INSTANCE,
      JsonFileType.INSTANCE}) {
      registerFileType(type, type.getDefaultExtension());
    }
    registerFileType(JavaScriptFileType.INSTANCE, "jsx", "mjs", "cjs");
  }

  public static FileTypeManager getInstance() {
    return INSTANCE;
  }

  public void registerFileType(FileType type, String... extensions) {
    for (String extension : extensions) myByExtension.put(extension, type);
  }

  public FileType getFileTypeByExtension(String extension) {
    return myByExtension.getOrDefault(extension, UnknownFileType.INSTANCE);
  }

  public FileType getFileTypeByFileName(String fileName) {
    int dot = fileName.lastIndexOf('.');
    return dot < 0 ? UnknownFileType.INSTANCE : getFileTypeByExtension(fileName.substring(dot + 1));
  }

  public FileType[] getRegisteredFileTypes() {
    return myByExtension.values().stream().distinct().toArray(FileType[]::new);
  }
}
