// Stand-in for the host IDE's FileTypeManager: the few file types of this program, found by extension.
package com.intellij.openapi.fileTypes;

import java.util.Arrays;
import java.util.List;

public class FileTypeManager {
  private static final FileTypeManager INSTANCE = new FileTypeManager();
  private final FileType[] myTypes = {
    new Registered("PLAIN_TEXT", "txt"), new Registered("JavaScript", "js", "jsx", "mjs", "cjs"),
    new Registered("TypeScript", "ts"), new Registered("TypeScript JSX", "tsx"), new Registered("JSON", "json"),
    new Registered("CSS", "css"), new Registered("HTML", "html", "htm"), new Registered("JSP", "jsp")};

  public static FileTypeManager getInstance() {
    return INSTANCE;
  }

  public FileType[] getRegisteredFileTypes() {
    return myTypes.clone();
  }

  public FileType getFileTypeByExtension(String extension) {
    for (FileType type : myTypes) {
      if (((Registered)type).myExtensions.contains(extension.toLowerCase())) return type;
    }
    return UnknownFileType.INSTANCE;
  }

  public FileType getFileTypeByFileName(String fileName) {
    int dot = fileName.lastIndexOf('.');
    return dot < 0 ? UnknownFileType.INSTANCE : getFileTypeByExtension(fileName.substring(dot + 1));
  }

  private static final class Registered implements FileType {
    private final String myName;
    private final List<String> myExtensions;

    Registered(String name, String... extensions) {
      myName = name;
      myExtensions = Arrays.asList(extensions);
    }

    @Override
    public String getName() {
      return myName;
    }

    @Override
    public String getDefaultExtension() {
      return myExtensions.get(0);
    }

    @Override
    public String toString() {
      return myName;
    }
  }
}
