// Stand-in for the JavaScript plug-in's JSFileReference (its extension helper).
package com.intellij.javascript;

public class JSFileReference {
  /** The extension of the list the path ends with, or null. */
  public static String findExtension(String path, String[] extensions) {
    for (String extension : extensions) {
      if (path.endsWith(extension)) return extension;
    }
    return null;
  }
}
