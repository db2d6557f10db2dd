// Stand-in for the host IDE's FileTypeManager: the few file types of this program and its watchers' tasks, found by extension.
package com.intellij.openapi.fileTypes;

import com.intellij.ide.highlighter.JspxFileType;
import com.intellij.ide.highlighter.NewJspFileType;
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
    register(new Registered("PLAIN_TEXT", "txt"));
    register(JavaScriptFileType.INSTANCE, "jsx", "mjs", "cjs");
    register(TypeScriptFileType.INSTANCE);
    register(TypeScriptJSXFileType.INSTANCE);
    register(JsonFileType.INSTANCE);
    register(new Registered("CSS", "css"));
    register(new Registered("HTML", "html"), "htm");
    register(new Registered("SCSS", "scss"));
    register(new Registered("Sass", "sass"));
    register(new Registered("LESS", "less"));
    register(new Registered("CoffeeScript", "coffee"));
    register(new Registered("Markdown", "md"));
    register(NewJspFileType.INSTANCE);
    register(JspxFileType.INSTANCE);
  }

  private void register(FileType type, String... moreExtensions) {
    myByExtension.put(type.getDefaultExtension(), type);
    for (String extension : moreExtensions) myByExtension.put(extension, type);
  }

  public static FileTypeManager getInstance() {
    return INSTANCE;
  }

  public FileType[] getRegisteredFileTypes() {
    return myByExtension.values().stream().distinct().toArray(FileType[]::new);
  }

  public FileType getFileTypeByExtension(String extension) {
    return myByExtension.getOrDefault(extension.toLowerCase(), UnknownFileType.INSTANCE);
  }

  public FileType getFileTypeByFileName(String fileName) {
    // Only the text after the last dot is matched here; the host IDE also matches whole names and
    // wildcard patterns.
    int dot = fileName.lastIndexOf('.');
    return dot < 0 ? UnknownFileType.INSTANCE : getFileTypeByExtension(fileName.substring(dot + 1));
  }

  private static final class Registered implements FileType {
    private final String myName;
    private final String myExtension;

    Registered(String name, String extension) {
      myName = name;
      myExtension = extension;
    }

    @Override
    public String getName() {
      return myName;
    }

    @Override
    public String getDefaultExtension() {
      return myExtension;
    }

    @Override
    public String toString() {
      return myName;
    }
  }
}
