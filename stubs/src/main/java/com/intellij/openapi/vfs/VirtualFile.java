// Stand-in for the host IDE's VirtualFile over java.io.File (one instance per path, from LocalFileSystem).
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.UserDataHolderBase;

import java.io.File;
import java.io.IOException;

public class VirtualFile extends UserDataHolderBase {
  private final File myFile;

  protected VirtualFile(File file) {
    myFile = file;
  }

  public String getName() {
    return myFile.getName();
  }

  public String getPath() {
    return myFile.getPath().replace(File.separatorChar, '/');
  }

  public boolean isDirectory() {
    return myFile.isDirectory();
  }

  public VirtualFile getParent() {
    File parent = myFile.getParentFile();
    return parent == null ? null : LocalFileSystem.getInstance().findFileByIoFile(parent);
  }

  public VirtualFile[] getChildren() {
    File[] files = myFile.listFiles();
    if (files == null) return new VirtualFile[0];
    VirtualFile[] children = new VirtualFile[files.length];
    for (int i = 0; i < files.length; i++) children[i] = LocalFileSystem.getInstance().findFileByIoFile(files[i]);
    return children;
  }

  public VirtualFile findChild(String name) {
    return LocalFileSystem.getInstance().findFileByIoFile(new File(myFile, name));
  }

  public VirtualFile createChildDirectory(Object requestor, String name) throws IOException {
    File child = new File(myFile, name);
    if (!child.mkdir()) throw new IOException("Can not create directory " + child);
    return LocalFileSystem.getInstance().findFileByIoFile(child);
  }

  @Override
  public String toString() {
    return "file://" + getPath();
  }
}
