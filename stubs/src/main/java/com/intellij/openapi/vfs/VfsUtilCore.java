// Stand-in for the host IDE's core VFS helpers.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.io.FileUtil;

import java.io.File;
import java.io.IOException;

public class VfsUtilCore {
  public static String loadText(VirtualFile file) throws IOException {
    return FileUtil.loadFile(new File(file.getPath()));
  }
}
