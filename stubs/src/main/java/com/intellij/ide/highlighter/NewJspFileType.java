// Stand-in for the host IDE's JSP file type (.jsp pages).
package com.intellij.ide.highlighter;

import com.intellij.openapi.fileTypes.FileType;

public class NewJspFileType implements FileType {
  public static final NewJspFileType INSTANCE = new NewJspFileType();

  @Override
  public String getName() {
    return "JSP";
  }

  @Override
  public String getDefaultExtension() {
    return "jsp";
  }
}
