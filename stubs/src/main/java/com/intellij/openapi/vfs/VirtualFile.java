// Stand-in for the host IDE's VirtualFile: a file or folder over java.io.File, equal by path.
package com.intellij.openapi.vfs;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.io.FileUtil;

import java.io.File;

public class VirtualFile extends UserDataHolderBase {
  private final File myFile;

  public VirtualFile(File file) {
    myFile = file.getAbsoluteFile();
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
    return dot > 0 ? name.substring(0, dot) : name;
  }

  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot >= 0 ? name.substring(dot + 1) : null;
  }

  public String getPath() {
    return FileUtil.toSystemIndependentName(myFile.getPath());
  }

  public String getUrl() {
    return VfsUtilCore.pathToUrl(getPath());
  }

  public VirtualFile getParent() {
    File parent = myFile.getParentFile();
    return parent == null ? null : LocalFileSystem.getInstance().findFileByIoFile(parent);
  }

  public boolean isValid() {
    return myFile.exists();
  }

  public boolean isDirectory() {
    return myFile.isDirectory();
  }

  public FileType getFileType() {
    return FileTypeManager.getInstance().getFileTypeByFileName(getName());
  }

  public long getTimeStamp() {
    return myFile.lastModified();
  }

  /** Nothing is cached over java.io, so a refresh only runs its callback (later, on the dispatch thread, when asynchronous). */
  public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
    if (postRunnable == null) return;
    if (asynchronous) ApplicationManager.getApplication().invokeLater(postRunnable);
    else postRunnable.run();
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
    return getUrl();
  }
}
