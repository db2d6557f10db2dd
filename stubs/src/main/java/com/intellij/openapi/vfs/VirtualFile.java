// Stand-in for the host IDE's VirtualFile over java.io.File (one instance per path, from LocalFileSystem).
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class VirtualFile extends UserDataHolderBase {
  private final File myFile;

  protected VirtualFile(File file) {
    myFile = file;
  }

  public File getIoFile() {
    return myFile;
  }

  public String getName() {
    return myFile.getName();
  }

  public String getNameWithoutExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public String getPath() {
    return myFile.getPath().replace(File.separatorChar, '/');
  }

  public String getCanonicalPath() {
    return getPath();
  }

  public String getUrl() {
    return "file://" + getPath();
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

  public VirtualFile findFileByRelativePath(String relativePath) {
    return LocalFileSystem.getInstance().findFileByIoFile(new File(myFile, relativePath));
  }

  public boolean isDirectory() {
    return myFile.isDirectory();
  }

  public boolean isValid() {
    return myFile.exists();
  }

  public boolean exists() {
    return myFile.exists();
  }

  public boolean isInLocalFileSystem() {
    return true;
  }

  public long getModificationStamp() {
    return myFile.lastModified();
  }

  public long getTimeStamp() {
    return myFile.lastModified();
  }

  public long getLength() {
    return myFile.length();
  }

  public FileType getFileType() {
    return FileTypeManager.getInstance().getFileTypeByFileName(getName());
  }

  public byte[] contentsToByteArray() throws IOException {
    return Files.readAllBytes(myFile.toPath());
  }

  public void refresh(boolean asynchronous, boolean recursive) {
  }

  @Override
  public String toString() {
    return "file://" + getPath();
  }
}
