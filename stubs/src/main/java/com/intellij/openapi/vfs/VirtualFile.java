// Stand-in for the host's VirtualFile: a file or folder on the local disk, over java.io.File.
package com.intellij.openapi.vfs;

import java.io.File;

public class VirtualFile {
  private final File myFile;

  public VirtualFile(File file) {
    myFile = file.getAbsoluteFile();
  }

  public String getPath() {
    return myFile.getPath().replace('\\', '/');
  }

  public String getName() {
    return myFile.getName();
  }

  public boolean isValid() {
    return myFile.exists();
  }

  public boolean isDirectory() {
    return myFile.isDirectory();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof VirtualFile && myFile.equals(((VirtualFile)o).myFile);
  }

  @Override
  public int hashCode() {
    return myFile.hashCode();
  }

  @Override
  public String toString() {
    return "file://" + getPath();
  }
}
