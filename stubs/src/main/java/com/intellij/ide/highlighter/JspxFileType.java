// Stand-in for the host IDE's JSPX file type (.jspx pages).
package com.intellij.ide.highlighter;

import com.intellij.openapi.fileTypes.FileType;

public class JspxFileType implements FileType {
  public static final JspxFileType INSTANCE = new JspxFileType();

  @Override
  public String getName() {
    return "JSPX";
  }

  @Override
  public String getDefaultExtension() {
    return "jspx";
  }
}
