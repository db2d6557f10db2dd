// Stand-in for the host IDE's VirtualFile: a file or folder over java.io.File, equal by path.
package com.intellij.openapi.vfs;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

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

  public String getCanonicalPath() {
    // Symbolic links are not resolved here, unlike the platform's canonical path.
    return getPath();
  }

  public VirtualFile[] getChildren() {
    File[] files = myFile.listFiles();
    return files == null ? new VirtualFile[0] : Arrays.stream(files).map(LocalFileSystem.getInstance()::findFileByIoFile).toArray(VirtualFile[]::new);
  }

  public VirtualFile findFileByRelativePath(String relativePath) {
    return LocalFileSystem.getInstance().findFileByIoFile(new File(myFile, relativePath));
  }

  public boolean isInLocalFileSystem() {
    return true;
  }

  public long getModificationStamp() {
    // The platform's stamp is a counter that grows with each change; here it is the disk time, the
    // same as getTimeStamp.
    return myFile.lastModified();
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

  public VirtualFile findChild(String name) {
    return LocalFileSystem.getInstance().findFileByIoFile(new File(myFile, name));
  }

  public VirtualFile createChildDirectory(Object requestor, String name) throws IOException {
    File child = new File(myFile, name);
    if (!child.mkdir()) throw new IOException("Can not create directory " + child);
    return LocalFileSystem.getInstance().findFileByIoFile(child);
  }
}
